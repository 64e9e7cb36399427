package pl.zalrora.smpessentials.restrictions;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.config.MessageManager;
import pl.zalrora.smpessentials.util.ItemUtil;

/**
 * Cancels elytra gliding and elytra inventory moves for players without the elytra bypass, while
 * the elytra group is enabled in config.
 */
public class ElytraRestrictionListener implements Listener {
    private final ConfigManager configManager;
    private final MessageManager messageManager;
    private final RestrictionManager restrictionManager;

    public ElytraRestrictionListener(ConfigManager configManager, MessageManager messageManager, RestrictionManager restrictionManager) {
        this.configManager = configManager;
        this.messageManager = messageManager;
        this.restrictionManager = restrictionManager;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onGlide(EntityToggleGlideEvent event) {
        // Only a player starting to glide is checked, so landing or stopping a glide is never
        // cancelled.
        if (!(event.getEntity() instanceof Player player) || !event.isGliding()) return;
        // The group is off unless enabled is set; block-gliding defaults to on once the group is
        // enabled.
        if (!configManager.getConfig().getBoolean("blocked-groups.elytra.enabled", false)) return;
        if (!configManager.getConfig().getBoolean("blocked-groups.elytra.block-gliding", true)) return;
        if (restrictionManager.hasElytraBypass(player)) return;
        event.setCancelled(true);
        messageManager.blocked(player, "messages.blocked-elytra");
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEquip(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        ItemStack current = event.getCurrentItem();
        ItemStack cursor = event.getCursor();
        // A number key swaps the clicked slot with that hotbar slot, so the hotbar item moves too.
        ItemStack hotbar = event.getHotbarButton() < 0 ? null : player.getInventory().getItem(event.getHotbarButton());
        if (!configManager.getConfig().getBoolean("blocked-groups.elytra.enabled", false)) return;
        if (!configManager.getConfig().getBoolean("blocked-groups.elytra.block-equip", true)) return;
        if (restrictionManager.hasElytraBypass(player)) return;
        // The clicked slot, the cursor or a number key's hotbar slot may hold the elytra, so picking
        // it up, placing it down and swapping it in are all caught.
        if (!ItemUtil.is(Material.ELYTRA, current) && !ItemUtil.is(Material.ELYTRA, cursor) && !ItemUtil.is(Material.ELYTRA, hotbar)) return;
        boolean allowPossession = configManager.getConfig().getBoolean("blocked-groups.elytra.allow-possession", false);
        // When possession is allowed, only moves that could put the elytra on are blocked
        if (allowPossession && event.getSlotType() != InventoryType.SlotType.ARMOR && !event.isShiftClick()) {
            return;
        }
        event.setCancelled(true);
        messageManager.blocked(player, "messages.blocked-elytra");
    }
}
