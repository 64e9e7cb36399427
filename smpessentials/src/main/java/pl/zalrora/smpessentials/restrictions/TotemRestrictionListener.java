/*
 * Cancels a player's totem resurrection when the totems group is enabled, block-activation is on
 * and the player has no totem bypass. Optionally it also takes one totem from the inventory, then
 * sends the totem message. The flags are read from the config on every event rather than taken
 * from RestrictionManager's sets.
 */
package pl.zalrora.smpessentials.restrictions;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.inventory.ItemStack;

import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.config.MessageManager;

public class TotemRestrictionListener implements Listener {
    private final ConfigManager configManager;
    private final MessageManager messageManager;
    private final RestrictionManager restrictionManager;

    public TotemRestrictionListener(ConfigManager configManager, MessageManager messageManager, RestrictionManager restrictionManager) {
        this.configManager = configManager;
        this.messageManager = messageManager;
        this.restrictionManager = restrictionManager;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTotem(EntityResurrectEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!configManager.getConfig().getBoolean("blocked-groups.totems.enabled", false)) return;
        if (!configManager.getConfig().getBoolean("blocked-groups.totems.block-activation", true)) return;
        if (restrictionManager.hasTotemBypass(player)) return;

        event.setCancelled(true);
        // With this flag on, a blocked activation still costs a totem, although the player is not
        // saved.
        if (configManager.getConfig().getBoolean("blocked-groups.totems.remove-after-blocked-activation", false)) {
            removeOneTotem(player);
        }
        messageManager.blocked(player, "messages.blocked-totem");
    }

    /**
     * Goes through the inventory contents in order, lowers the first totem stack found by one and
     * stops, so at most one totem is removed per call.
     */
    private void removeOneTotem(Player player) {
        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack == null || stack.getType() != Material.TOTEM_OF_UNDYING) continue;
            stack.setAmount(stack.getAmount() - 1);
            return;
        }
    }
}
