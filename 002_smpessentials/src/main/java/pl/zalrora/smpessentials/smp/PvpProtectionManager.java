package pl.zalrora.smpessentials.smp;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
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

/**
 * Blocks player-caused damage against players in one world, either with no time limit (after
 * ready) or counting down (after startTimed).
 */
public class PvpProtectionManager implements Listener {
    private final SMPEssentialsPlugin plugin;
    private final ConfigManager configManager;
    private final MessageManager messageManager;
    private BukkitTask task;
    private BossBar bossBar;
    private UUID protectedWorld;
    private int remainingSeconds;
    private boolean active;

    public PvpProtectionManager(SMPEssentialsPlugin plugin, ConfigManager configManager, MessageManager messageManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.messageManager = messageManager;
    }

    public void ready(World world) {
        stopBossBarOnly();
        active = true;
        protectedWorld = world.getUID();
        // -1 marks protection with no time limit; onDamage uses it to pick the ready message.
        remainingSeconds = -1;
        world.setPVP(false);
    }

    public void startTimed(World world) {
        stop();
        int seconds = Math.max(0, configManager.getConfig().getInt("smp-start.start.pvp-protection-seconds", 120));
        // A zero or negative setting skips protection entirely, and PvP is set straight from
        // enable-pvp.
        if (seconds <= 0) {
            active = false;
            protectedWorld = null;
            world.setPVP(configManager.getConfig().getBoolean("smp-start.start.enable-pvp", true));
            if (world.getPVP()) Bukkit.broadcastMessage(messageManager.raw("smp-start.messages.pvp-enabled", Map.of()));
            return;
        }
        active = true;
        protectedWorld = world.getUID();
        remainingSeconds = seconds;
        world.setPVP(false);
        Bukkit.broadcastMessage(messageManager.raw("smp-start.messages.pvp-protection-start", Map.of("time", String.valueOf(seconds))));
        if (configManager.getConfig().getBoolean("smp-start.start.pvp-protection-bossbar", true)) {
            bossBar = Bukkit.createBossBar(title(), BarColor.GREEN, BarStyle.SOLID);
            bossBar.setProgress(1.0D);
            for (Player player : Bukkit.getOnlinePlayers()) bossBar.addPlayer(player);
        }
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (bossBar != null) {
                bossBar.setTitle(title());
                bossBar.setProgress(Math.max(0F, Math.min(1F, (float) remainingSeconds / seconds)));
            }
            remainingSeconds--;
            // The countdown goes below zero after seconds + 1 runs, one per second, and then
            // finish turns PvP back on.
            if (remainingSeconds < 0) finish(world);
        }, 0L, 20L);
    }

    public void addPlayer(Player player) { if (bossBar != null) bossBar.addPlayer(player); }

    public void stop() {
        if (task != null) { task.cancel(); task = null; }
        stopBossBarOnly();
        active = false;
        protectedWorld = null;
        remainingSeconds = 0;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only players can be victims; any damage not caused by a player, directly or through a
        // projectile, is left alone.
        if (!active || !(event.getEntity() instanceof Player victim)) return;
        Player attacker = attacker(event.getDamager());
        if (attacker == null || protectedWorld == null || !victim.getWorld().getUID().equals(protectedWorld)) return;
        event.setCancelled(true);
        if (remainingSeconds < 0) messageManager.send(attacker, "messages.pvp-protected-ready");
        else messageManager.send(attacker, "messages.pvp-protected", Map.of("time", String.valueOf(Math.max(0, remainingSeconds))));
    }

    private void finish(World world) {
        // stop() clears the task and state before PvP is turned back on, so the damage listener no
        // longer cancels hits.
        stop();
        if (configManager.getConfig().getBoolean("smp-start.start.enable-pvp", true)) {
            world.setPVP(true);
            Bukkit.broadcastMessage(messageManager.raw("smp-start.messages.pvp-enabled", Map.of()));
        }
    }

    private void stopBossBarOnly() { if (bossBar != null) { bossBar.removeAll(); bossBar = null; } }
    private String title() { return messageManager.raw("smp-start.start.pvp-protection-bossbar-title", Map.of("time", String.valueOf(Math.max(0, remainingSeconds)))); }

    private Player attacker(Entity damager) {
        if (damager instanceof Player player) return player;
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Player shooter) return shooter;
        return null;
    }
}
