/*
 * Cancels teleports and portal trips into nether or end worlds when world-access.allow-nether or
 * world-access.allow-end is set to false, and tells the affected player why. Player teleports are
 * checked directly. For other entities going through a portal, the check applies only when
 * firstPlayer finds a player, so entities with no player linked travel freely. Both handlers run
 * at HIGH priority and skip events that are already cancelled.
 */
package pl.zalrora.smpessentials.smp;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.config.MessageManager;

public class PortalRestrictionListener implements Listener {

    private final ConfigManager configManager;
    private final MessageManager messageManager;

    public PortalRestrictionListener(ConfigManager configManager, MessageManager messageManager) {
        this.configManager = configManager;
        this.messageManager = messageManager;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        // Applies to any teleport cause, not only portals, so commands into a blocked world are
        // cancelled too.
        if (blocked(event.getTo())) {
            event.setCancelled(true);
            sendBlocked(event.getPlayer(), event.getTo());
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityPortal(EntityPortalEvent event) {
        Player passenger = firstPlayer(event.getEntity());
        if (passenger != null && blocked(event.getTo())) {
            event.setCancelled(true);
            sendBlocked(passenger, event.getTo());
        }
    }

    private boolean blocked(Location to) {
        if (to == null || to.getWorld() == null) {
            return false;
        }

        World.Environment environment = to.getWorld().getEnvironment();
        // Both keys default to true, so access is blocked only when a key is set to false.
        // Overworld and custom environments are never blocked here.
        return (environment == World.Environment.NETHER && !configManager.getConfig().getBoolean("world-access.allow-nether", true))
                || (environment == World.Environment.THE_END && !configManager.getConfig().getBoolean("world-access.allow-end", true));
    }

    private void sendBlocked(Player player, Location to) {
        if (to == null || to.getWorld() == null) {
            return;
        }

        if (to.getWorld().getEnvironment() == World.Environment.NETHER) {
            messageManager.send(player, "messages.nether-disabled");
        } else if (to.getWorld().getEnvironment() == World.Environment.THE_END) {
            messageManager.send(player, "messages.end-disabled");
        }
    }

    /**
     * Depth-first search: the entity itself, then a projectile's shooter, then each passenger in
     * turn. For example, a boat carrying a pig ridden by a player yields that player.
     */
    private Player firstPlayer(Entity entity) {
        if (entity instanceof Player player) {
            return player;
        }
        if (entity instanceof Projectile projectile && projectile.getShooter() instanceof Player shooterPlayer) {
            return shooterPlayer;
        }
        for (Entity passenger : entity.getPassengers()) {
            Player nested = firstPlayer(passenger);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }
}
