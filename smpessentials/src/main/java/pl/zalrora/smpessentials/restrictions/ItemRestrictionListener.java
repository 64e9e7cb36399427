/*
 * Enforces item restrictions on players by cancelling Bukkit events that involve blocked
 * materials, and counts item uses against limits. RestrictionManager answers which materials are
 * blocked, which group a material belongs to and who holds a bypass permission, while
 * ItemControlManager counts uses through tryUse and trims stacks through enforceLimit and
 * enforceAllLimits. Right-clicks, swaps, inventory clicks and pickups are cancelled with a
 * group-specific message, and several of them then sweep blocked items out of the inventory. Limit
 * checks after clicks, pickups, joins and hotbar changes are scheduled for the next tick, so they
 * run against the inventory after the event has been applied.
 */
package pl.zalrora.smpessentials.restrictions;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import pl.zalrora.smpessentials.SMPEssentialsPlugin;
import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.config.MessageManager;
import pl.zalrora.smpessentials.util.ItemUtil;

public class ItemRestrictionListener implements Listener {
    /**
     * Items whose use is counted when it ends: a bow or trident on release, a crossbow when it
     * fires, a drink when it is finished.
     */
    private static final Set<Material> COUNTED_WHEN_DONE = Set.of(Material.BOW, Material.CROSSBOW, Material.TRIDENT,
        Material.POTION, Material.MILK_BUCKET, Material.OMINOUS_BOTTLE);

    private final SMPEssentialsPlugin plugin;
    private final ConfigManager configManager;
    private final MessageManager messageManager;
    private final RestrictionManager restrictionManager;
    private final ItemControlManager itemControlManager;

    public ItemRestrictionListener(SMPEssentialsPlugin plugin, ConfigManager configManager, MessageManager messageManager,
                                   RestrictionManager restrictionManager, ItemControlManager itemControlManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.messageManager = messageManager;
        this.restrictionManager = restrictionManager;
        this.itemControlManager = itemControlManager;
    }

    /**
     * Handles only main-hand right-clicks, in this order: the ender-pearl group, the shield group,
     * the general blocked list, and finally use counting; each check that cancels returns at once,
     * so at most one message is sent.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // The off-hand copy of the same click is ignored, so one click is never counted or
        // messaged twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        if (ItemUtil.isAir(item)) return;
        Material type = item.getType();
        // Only the group's enabled flag and the pearl bypass decide this case, so the pearl is
        // refused whenever the group is on; the stack stays in the inventory.
        if (type == Material.ENDER_PEARL && restrictionManager.groupEnabled("ender-pearls") && !restrictionManager.hasPearlBypass(player)) {
            event.setCancelled(true);
            messageManager.blocked(player, "messages.blocked-pearl");
            return;
        }
        if (type == Material.SHIELD && restrictionManager.groupEnabled("shields") && !restrictionManager.hasShieldBypass(player)) {
            event.setCancelled(true);
            messageManager.blocked(player, "messages.blocked-shield");
            return;
        }
        // A blocked item cancels the click, gets its group's message, and then every blocked item
        // in the inventory is removed, not just the one in hand.
        if (restrictionManager.isBlockedItem(type) && !restrictionManager.hasItemBypass(player)) {
            event.setCancelled(true);
            sendBlockedMessage(player, type);
            restrictionManager.enforceBlockedItems(player);
            return;
        }
        // Edible items and COUNTED_WHEN_DONE are skipped here because onConsume, onShootBow and
        // onProjectileLaunch count their use when it finishes, so a right-click to start eating,
        // drinking or drawing would otherwise be counted as well.
        if (!type.isEdible() && !COUNTED_WHEN_DONE.contains(type) && !itemControlManager.tryUse(player, item)) {
            event.setCancelled(true);
        }
    }

    /**
     * Counts a throw or shot when the projectile actually launches; projectileMaterial turns the
     * entity into the material charged, and a null result means this projectile type is not
     * counted.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        if (!(event.getEntity().getShooter() instanceof Player player)) return;
        Material material = projectileMaterial(event.getEntity());
        if (material != null && !itemControlManager.tryUse(player, material)) event.setCancelled(true);
    }

    /**
     * Fires for crossbows as well as bows, so a crossbow use is counted here when the bolt leaves,
     * not at the right-click that loads it.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onShootBow(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack bow = event.getBow();
        if (!ItemUtil.isAir(bow) && !itemControlManager.tryUse(player, bow.getType())) event.setCancelled(true);
    }

    /**
     * Counts the use before the blocked check, so a refused use cancels and returns before any
     * blocked message is sent.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        ItemStack item = event.getItem();
        if (!itemControlManager.tryUse(event.getPlayer(), item)) {
            event.setCancelled(true);
            return;
        }
        if (!ItemUtil.isAir(item) && restrictionManager.isBlockedItem(item.getType()) && !restrictionManager.hasItemBypass(event.getPlayer())) {
            event.setCancelled(true);
            sendBlockedMessage(event.getPlayer(), item.getType());
            restrictionManager.enforceBlockedItems(event.getPlayer());
        }
    }

    /**
     * Both hands are checked because the swap moves an item into each hand, and a blocked item on
     * either side cancels the whole swap.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSwap(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        if (blockedForPlayer(player, event.getMainHandItem()) || blockedForPlayer(player, event.getOffHandItem())) {
            event.setCancelled(true);
            messageManager.blocked(player, "messages.blocked-item");
            restrictionManager.enforceBlockedItems(player);
        }
    }

    /**
     * Players with the item bypass skip both the blocked check and the limit sweep that follows.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (restrictionManager.hasItemBypass(player)) return;

        ItemStack current = event.getCurrentItem();
        ItemStack cursor = event.getCursor();
        // A number key swaps the clicked slot with that hotbar slot, so the hotbar item moves too.
        ItemStack hotbar = event.getHotbarButton() < 0 ? null : player.getInventory().getItem(event.getHotbarButton());

        // The item already in the slot, the one on the cursor and the hotbar item a number key
        // would swap in can all end up in a new place, so any one of them being blocked cancels
        // the click.
        if (blockedForPlayer(player, current) || blockedForPlayer(player, cursor) || blockedForPlayer(player, hotbar)) {
            event.setCancelled(true);
            messageManager.blocked(player, "messages.blocked-item");
            restrictionManager.enforceBlockedItems(player);
            return;
        }

        // Deferred one tick so the limits are checked against the inventory after the click has
        // moved items.
        Bukkit.getScheduler().runTask(plugin, () -> itemControlManager.enforceAllLimits(player));
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // Either flag blocks the pickup, and both default to true, so blocked pickups are allowed
        // only when both flags are set to false.
        boolean preventPickup = configManager.getConfig().getBoolean("restrictions.prevent-pickup-blocked-items", true)
            || configManager.getConfig().getBoolean("restrictions.strict-blocked-items", true);

        ItemStack item = event.getItem().getItemStack();
        // A blocked pickup only cancels; the ground item stays, and nothing in the inventory is
        // swept. Limits below apply whatever the flags say.
        if (preventPickup && !ItemUtil.isAir(item) && restrictionManager.isBlockedItem(item.getType()) && !restrictionManager.hasItemBypass(player)) {
            event.setCancelled(true);
            sendBlockedMessage(player, item.getType());
            return;
        }

        // Only the picked-up material is checked, one tick later, once the stack has reached the
        // inventory.
        Bukkit.getScheduler().runTask(plugin, () -> itemControlManager.enforceLimit(player, item.getType()));
    }

    /**
     * Hopper-style moves have no player, so no bypass applies and any blocked material is stopped,
     * whoever placed it.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryMove(InventoryMoveItemEvent event) {
        ItemStack item = event.getItem();
        if (ItemUtil.isAir(item)) return;

        if (restrictionManager.isBlockedItem(item.getType())) {
            event.setCancelled(true);
        }
    }

    /**
     * Like inventory moves, a dispenser may never output a blocked material, with no bypass.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDispense(BlockDispenseEvent event) {
        ItemStack item = event.getItem();
        if (ItemUtil.isAir(item)) return;
        if (restrictionManager.isBlockedItem(item.getType())) event.setCancelled(true);
    }

    /**
     * Runs at MONITOR, without ignoreCancelled; blocked items are swept at once, while the limit
     * pass waits one tick.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        restrictionManager.enforceBlockedItems(event.getPlayer());
        Bukkit.getScheduler().runTask(plugin, () -> itemControlManager.enforceAllLimits(event.getPlayer()));
    }

    /**
     * Both sweeps wait one tick so they see the newly selected hotbar slot.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onHeld(PlayerItemHeldEvent event) {
        Bukkit.getScheduler().runTask(plugin, () -> {
            restrictionManager.enforceBlockedItems(event.getPlayer());
            itemControlManager.enforceAllLimits(event.getPlayer());
        });
    }

    /**
     * The shield group is checked with the shield bypass before the general list with the item
     * bypass. For example, with the shield group on, a player who has the item bypass but not the
     * shield bypass still gets true for a shield. onInventoryClick returns before calling this for
     * item-bypass holders, so there the shield case is never reached.
     */
    private boolean blockedForPlayer(Player player, ItemStack item) {
        if (ItemUtil.isAir(item)) return false;
        Material material = item.getType();
        if (material == Material.SHIELD && restrictionManager.groupEnabled("shields") && !restrictionManager.hasShieldBypass(player)) return true;
        return restrictionManager.isBlockedItem(material) && !restrictionManager.hasItemBypass(player);
    }

    /**
     * Trident is tested before AbstractArrow because a trident is also an AbstractArrow and would
     * otherwise be charged as BOW. Both arrow kinds are charged as BOW, and a thrown potion uses
     * the type of the item it carries.
     */
    private Material projectileMaterial(Projectile projectile) {
        if (projectile instanceof EnderPearl) return Material.ENDER_PEARL;
        if (projectile instanceof Egg) return Material.EGG;
        if (projectile instanceof Snowball) return Material.SNOWBALL;
        if (projectile instanceof ThrownPotion potion) return potion.getItem().getType();
        if (projectile instanceof Trident) return Material.TRIDENT;
        if (projectile instanceof AbstractArrow || projectile instanceof SpectralArrow) return Material.BOW;
        return null;
    }

    private void removeBlockedItems(Inventory inventory, Player player) {
        Iterator<ItemStack> iterator = inventory.iterator();
        while (iterator.hasNext()) {
            ItemStack item = iterator.next();
            if (!ItemUtil.isAir(item) && restrictionManager.isBlockedItem(item.getType())) inventory.remove(item);
        }
        for (HumanEntity viewer : inventory.getViewers()) viewer.closeInventory();
        messageManager.send(player, "messages.blocked-item", Map.of());
    }

    /**
     * The message follows the group that lists the material. groupOf gives null for materials
     * outside every group, such as custom blocked items, and none of the equals tests match null,
     * so those get the generic message.
     */
    private void sendBlockedMessage(Player player, Material material) {
        String group = restrictionManager.groupOf(material);
        if ("elytra".equals(group)) messageManager.blocked(player, "messages.blocked-elytra");
        else if ("totems".equals(group)) messageManager.blocked(player, "messages.blocked-totem");
        else if ("ender-pearls".equals(group)) messageManager.blocked(player, "messages.blocked-pearl");
        else if ("shields".equals(group)) messageManager.blocked(player, "messages.blocked-shield");
        else messageManager.blocked(player, "messages.blocked-item");
    }
}
