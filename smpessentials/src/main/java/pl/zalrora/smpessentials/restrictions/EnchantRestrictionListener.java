/*
 * Applies the caps from EnchantControlManager wherever an item can gain or carry an enchantment:
 * table offers and the final enchant, anvil, grindstone and other result slots, clicks, pickups,
 * joins and hotbar changes. Prepare handlers fix the previewed result, the click handler fixes the
 * clicked stack, and the join and held handlers sweep the whole inventory. The enchant, click and
 * pickup handlers check the bypass permission here and enforce checks it itself, while the offer
 * and result-slot handlers apply to every player.
 */
package pl.zalrora.smpessentials.restrictions;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareGrindstoneEvent;
import org.bukkit.event.inventory.PrepareInventoryResultEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

import pl.zalrora.smpessentials.config.MessageManager;
import pl.zalrora.smpessentials.util.ItemUtil;

public class EnchantRestrictionListener implements Listener {
    private final MessageManager messageManager;
    private final EnchantControlManager enchantControlManager;

    public EnchantRestrictionListener(MessageManager messageManager, EnchantControlManager enchantControlManager) {
        this.messageManager = messageManager;
        this.enchantControlManager = enchantControlManager;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPrepareEnchant(PrepareItemEnchantEvent event) {
        // Offers are changed inside the event's own array so the table shows the altered choices.
        EnchantmentOffer[] offers = event.getOffers();
        for (int index = 0; index < offers.length; index++) {
            EnchantmentOffer offer = offers[index];
            if (offer == null) continue;
            if (!enchantControlManager.isBlocked(offer.getEnchantment(), offer.getEnchantmentLevel())) continue;
            // Only reached when isBlocked is true, so the cap exists; a min-level of 3 shows a
            // level 4 offer as level 2, while a min-level of 1 leaves 0 and hides the offer by
            // nulling its slot.
            int allowedLevel = enchantControlManager.blocked().get(offer.getEnchantment()) - 1;
            if (allowedLevel <= 0) offers[index] = null;
            else offer.setEnchantmentLevel(allowedLevel);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEnchant(EnchantItemEvent event) {
        if (event.getEnchanter().hasPermission("smpessentials.bypass.enchants")) return;
        // Blocked enchantments are dropped from the map the event will apply, leaving allowed ones
        // in place.
        Iterator<Map.Entry<Enchantment, Integer>> iterator = event.getEnchantsToAdd().entrySet().iterator();
        boolean blocked = false;
        while (iterator.hasNext()) {
            Map.Entry<Enchantment, Integer> entry = iterator.next();
            if (enchantControlManager.isBlocked(entry.getKey(), entry.getValue())) {
                iterator.remove();
                blocked = true;
            }
        }
        // The enchant goes ahead with whatever is left; it is cancelled, with a message, only when
        // every enchantment was blocked.
        if (blocked && event.getEnchantsToAdd().isEmpty()) {
            event.setCancelled(true);
            messageManager.send(event.getEnchanter(), "messages.enchant-blocked");
        }
    }

    /**
     * Not marked ignoreCancelled, so the result is capped even if another handler cancelled the
     * event.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        ItemStack result = event.getResult();
        if (ItemUtil.isAir(result)) return;
        // sanitize edits the result stack in place, and setting it back makes the event use the
        // edited stack.
        if (enchantControlManager.sanitize(result)) event.setResult(result);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepareGrindstone(PrepareGrindstoneEvent event) {
        ItemStack result = event.getResult();
        if (ItemUtil.isAir(result)) return;
        if (enchantControlManager.sanitize(result)) event.setResult(result);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepareInventoryResult(PrepareInventoryResultEvent event) {
        ItemStack result = event.getResult();
        if (ItemUtil.isAir(result)) return;
        if (enchantControlManager.sanitize(result)) event.setResult(result);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onResultClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player) || player.hasPermission("smpessentials.bypass.enchants")) return;
        ItemStack current = event.getCurrentItem();
        if (ItemUtil.isAir(current)) return;
        if (enchantControlManager.sanitize(current)) {
            event.setCurrentItem(current);
            messageManager.send(player, "messages.enchant-blocked");
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.hasPermission("smpessentials.bypass.enchants")) return;
        // The picked-up stack is capped in place; the return value is ignored and no message is
        // sent.
        enchantControlManager.sanitize(event.getItem().getItemStack());
    }

    /**
     * MONITOR runs after other handlers, and the full sweep catches items no other path checked.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        enchantControlManager.enforce(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onHeld(PlayerItemHeldEvent event) {
        enchantControlManager.enforce(event.getPlayer());
    }
}
