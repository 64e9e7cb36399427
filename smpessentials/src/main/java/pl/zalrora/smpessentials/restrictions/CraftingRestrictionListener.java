/*
 * Both handlers skip viewers that are not players and players with the crafting bypass, then check
 * the result's type against RestrictionManager. Preparing a craft only clears the result. Taking a
 * result is cancelled and reported with the deny message and sound.
 */
package pl.zalrora.smpessentials.restrictions;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemStack;

import pl.zalrora.smpessentials.config.MessageManager;
import pl.zalrora.smpessentials.util.ItemUtil;

/**
 * Keeps blocked recipe outputs out of crafting: the result slot shows nothing, and taking such a
 * result anyway is cancelled.
 */
public class CraftingRestrictionListener implements Listener {
    private final MessageManager messageManager;
    private final RestrictionManager restrictionManager;

    public CraftingRestrictionListener(MessageManager messageManager, RestrictionManager restrictionManager) {
        this.messageManager = messageManager;
        this.restrictionManager = restrictionManager;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        if (!(event.getView().getPlayer() instanceof Player player) || restrictionManager.hasCraftingBypass(player)) return;
        ItemStack result = event.getInventory().getResult();
        // The air check comes first, so an empty or null result never reaches getType.
        if (!ItemUtil.isAir(result) && restrictionManager.isBlockedRecipe(result.getType())) event.getInventory().setResult(null);
    }

    /**
     * ignoreCancelled keeps crafts already cancelled elsewhere from sending a second message.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player) || restrictionManager.hasCraftingBypass(player)) return;
        // The current item is the result being taken. It can still be a blocked type if it was
        // placed after preparation.
        ItemStack result = event.getCurrentItem();
        if (ItemUtil.isAir(result) || !restrictionManager.isBlockedRecipe(result.getType())) return;
        event.setCancelled(true);
        messageManager.blocked(player, "messages.blocked-recipe");
    }
}
