/*
 * Keeps players from hurting each other in one world, either with no time limit through ready or
 * for a configured number of seconds through startTimed, after which finish may turn world PvP on.
 * Both modes turn off the world's PvP flag. onDamage also cancels player-caused damage to players
 * in that world and tells the attacker how long protection lasts. The countdown task, the damage
 * handler and the boss bar title share active, protectedWorld and remainingSeconds. stop resets
 * all of them, and each start begins by calling it.
 */
package pl.zalrora.smpessentials.smp;

import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.scheduler.BukkitTask;

import pl.zalrora.smpessentials.SMPEssentialsPlugin;
import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.config.MessageManager;

public class PvpProtectionManager implements Listener {

    private final SMPEssentialsPlugin plugin;
    private final ConfigManager configManager;
    private final MessageManager messageManager;

    private BukkitTask task;
    private BossBar bossBar;
    private UUID protectedWorld;
    /**
     * Seconds left in the countdown: -1 in ready mode and 0 after stop.
     */
    private int remainingSeconds;
    private boolean active;

    public PvpProtectionManager(SMPEssentialsPlugin plugin, ConfigManager configManager, MessageManager messageManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.messageManager = messageManager;
    }

    /**
     * Stops any running countdown and its boss bar; remainingSeconds -1 marks protection with no
     * countdown.
     */
    public void ready(World world) {
        stop();
        active = true;
        protectedWorld = world.getUID();
        remainingSeconds = -1;
        world.setPVP(false);
    }

    public void startTimed(World world) {
        stop();

        // Negative values become 0, and 0 skips protection entirely. PvP is then set straight from
        // enable-pvp, and the enabled message goes out only if PvP ends up on.
        int seconds = Math.max(0, configManager.getConfig().getInt("smp-start.start.pvp-protection-seconds", 120));
        if (seconds <= 0) {
            active = false;
            protectedWorld = null;
            world.setPVP(configManager.getConfig().getBoolean("smp-start.start.enable-pvp", true));
            if (world.getPVP()) {
                Bukkit.broadcast(messageManager.raw("smp-start.messages.pvp-enabled", Map.of()));
            }
            return;
        }

        active = true;
        protectedWorld = world.getUID();
        remainingSeconds = seconds;
        world.setPVP(false);
        Bukkit.broadcast(messageManager.raw("smp-start.messages.pvp-protection-start", Map.of("time", String.valueOf(seconds))));

        if (configManager.getConfig().getBoolean("smp-start.start.pvp-protection-bossbar", true)) {
            bossBar = BossBar.bossBar(title(), 1.0F, BossBar.Color.GREEN, BossBar.Overlay.PROGRESS);
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.showBossBar(bossBar);
            }
        }

        // Runs at once and then about every second. With 120 seconds the bar shows 120 down to 0,
        // and finish runs on the 121st run.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (bossBar != null) {
                bossBar.name(title());
                // Divides by the captured seconds, which is at least 1 on this path.
                bossBar.progress(Math.max(0F, Math.min(1F, remainingSeconds / (float) seconds)));
            }

            remainingSeconds--;
            if (remainingSeconds < 0) {
                // finish calls stop, which cancels this task from inside its own run.
                finish(world);
            }
        }, 0L, 20L);
    }

    public void addPlayer(Player player) {
        if (bossBar != null) {
            player.showBossBar(bossBar);
        }
    }

    /**
     * Also called by ready, startTimed and finish before they set new state. It leaves the world's
     * PvP flag as it is.
     */
    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        stopBossBarOnly();
        active = false;
        protectedWorld = null;
        remainingSeconds = 0;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only player victims matter, and nothing is checked while protection is inactive.
        if (!active || !(event.getEntity() instanceof Player victim)) {
            return;
        }

        // Damagers other than a player or a player-shot projectile give null, so their damage is
        // not cancelled.
        Player attacker = attacker(event.getDamager());
        if (attacker == null || protectedWorld == null) {
            return;
        }

        // Only the protected world is covered; hits in other worlds go through.
        if (victim.getWorld().getUID().equals(protectedWorld)) {
            event.setCancelled(true);
            // A negative remaining time means protection is active without a countdown.
            if (remainingSeconds < 0) {
                messageManager.send(attacker, "messages.pvp-protected-ready");
            } else {
                messageManager.send(attacker, "messages.pvp-protected", Map.of("time", String.valueOf(Math.max(0, remainingSeconds))));
            }
        }
    }

    private void finish(World world) {
        stop();
        // With enable-pvp false, PvP stays off after the countdown and nothing is broadcast.
        if (configManager.getConfig().getBoolean("smp-start.start.enable-pvp", true)) {
            world.setPVP(true);
            Bukkit.broadcast(messageManager.raw("smp-start.messages.pvp-enabled", Map.of()));
        }
    }

    private void stopBossBarOnly() {
        if (bossBar != null) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.hideBossBar(bossBar);
            }
            bossBar = null;
        }
    }

    private Component title() {
        // The time is clamped so the title never shows a negative number.
        return messageManager.raw("smp-start.start.pvp-protection-bossbar-title", Map.of("time", String.valueOf(Math.max(0, remainingSeconds))));
    }

    /**
     * Resolves a direct player hit or a projectile shot by a player; any other damager gives null.
     */
    private Player attacker(Entity damager) {
        if (damager instanceof Player player) {
            return player;
        }
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Player shooterPlayer) {
            return shooterPlayer;
        }
        return null;
    }
}
