/*
 * Runs an end-of-game event that shrinks the world border of the configured world, either in one
 * continuous shrink to a final size or through a list of phase sizes, each reached over a fixed
 * time. start first calls stop, may move the border center to a spot with little surface water,
 * and then schedules a once-a-second task. That task updates an optional boss bar and action bar,
 * counts down and finally calls stop. The fields task, bossBar and activeWorld hold the state of
 * the current run and are shared by start, addPlayer and stop. addPlayer shows the running bar to
 * players who join mid-event.
 */
package pl.zalrora.smpessentials.smp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

import pl.zalrora.smpessentials.SMPEssentialsPlugin;
import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.config.MessageManager;

public class EndEventManager {

    private final SMPEssentialsPlugin plugin;
    private final ConfigManager configManager;
    private final MessageManager messageManager;
    private final BorderManager borderManager;
    private BukkitTask task;
    private BossBar bossBar;
    /**
     * World whose border stop freezes; null while no event runs.
     */
    private World activeWorld;

    public EndEventManager(SMPEssentialsPlugin plugin, ConfigManager configManager, MessageManager messageManager, BorderManager borderManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.messageManager = messageManager;
        this.borderManager = borderManager;
    }

    public void start(CommandSender sender) {
        // A disabled event returns before stop is called, so a run already in progress keeps
        // going.
        if (!configManager.getConfig().getBoolean("end-event.enabled", true)) {
            return;
        }

        // Cancels any earlier run and freezes its border before a new task and boss bar replace
        // the old ones.
        stop();

        World world = Bukkit.getWorld(configManager.getConfig().getString("border.default-world", "world"));
        if (world == null) {
            messageManager.send(sender, "messages.invalid-world", Map.of("world", configManager.getConfig().getString("border.default-world", "world")));
            return;
        }

        int finalSize = configManager.getConfig().getInt("end-event.final-border-size", 100);
        int totalSeconds = configManager.getConfig().getInt("end-event.shrink-time-seconds", 600);
        int broadcastEvery = configManager.getConfig().getInt("end-event.broadcast-every-seconds", 0);
        WorldBorder border = world.getWorldBorder();

        // Set before the phased branch so that stop can freeze the border in either mode.
        activeWorld = world;
        if (configManager.getConfig().getBoolean("end-event.phased-shrink.enabled", true)) {
            startPhasedShrink(world, border);
            return;
        }

        if (configManager.getConfig().getBoolean("end-event.enforce-low-water-arena", true)) {
            // The arena check samples an area as wide as the final size, and random candidates lie
            // up to arena-search-radius blocks from the current center on each axis.
            Location center = findLowWaterCenter(world, border.getCenter().getX(), border.getCenter().getZ(), finalSize, configManager.getConfig().getInt("end-event.arena-search-radius", 512));
            border.setCenter(center.getX(), center.getZ());
        }

        // The whole shrink is started here in one call; the timer below only shows progress and
        // ends the run.
        border.setSize(finalSize, totalSeconds);

        Bukkit.broadcast(messageManager.raw("end-event.messages.start", Map.of("world", world.getName())));

        if (configManager.getConfig().getBoolean("end-event.use-bossbar", true)) {
            bossBar = BossBar.bossBar(title(border.getSize()), 1.0F, BossBar.Color.RED, BossBar.Overlay.PROGRESS);
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.showBossBar(bossBar);
            }
        }

        // One-element array so the lambda can change the countdown. With totalSeconds 600 the task
        // runs 601 times, showing 600 down to 0, and stops once the counter drops below zero.
        final int[] remaining = {totalSeconds};
        // A delay of 0 and a period of 20 ticks run the body at once and then about once per
        // second.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            double size = border.getSize();
            // Progress is the share of time left, clamped to 0..1. A zero or negative total gives
            // an empty bar instead of dividing by it.
            float progress = totalSeconds <= 0 ? 0F : Math.max(0F, Math.min(1F, remaining[0] / (float) totalSeconds));

            if (bossBar != null) {
                bossBar.name(title(size));
                bossBar.progress(progress);
            }
            if (configManager.getConfig().getBoolean("end-event.use-actionbar", true)) {
                for (Player actionBarPlayer : Bukkit.getOnlinePlayers()) {
                    actionBarPlayer.sendActionBar(messageManager.raw("end-event.messages.update", Map.of("size", borderManager.format(size), "time", String.valueOf(remaining[0]))));
                }
            }
            // With broadcastEvery 60 and 600 seconds, chat gets an update at 600, 540 and so on
            // down to 60. The remaining > 0 test skips 0, and a setting of 0 or less turns these
            // broadcasts off.
            if (broadcastEvery > 0 && remaining[0] % broadcastEvery == 0 && remaining[0] > 0) {
                Bukkit.broadcast(messageManager.raw("end-event.messages.update", Map.of("size", borderManager.format(size), "time", String.valueOf(remaining[0]))));
            }
            remaining[0]--;

            if (remaining[0] < 0) {
                if (configManager.getConfig().getBoolean("end-event.announce-final-fight", false)) {
                    Bukkit.broadcast(messageManager.raw("end-event.messages.final-fight", Map.of("size", String.valueOf(finalSize))));
                }
                stop();
            }
        }, 0L, 20L);
    }

    public void addPlayer(Player player) {
        if (bossBar != null) {
            player.showBossBar(bossBar);
        }
    }

    /**
     * Each part checks for null first, so calling stop with no event running changes nothing.
     * start and both timers also call it, at the beginning and at the end of a run.
     */
    public void stop() {
        if (activeWorld != null) {
            // Freeze the border at its current size, halting any ongoing shrink.
            WorldBorder border = activeWorld.getWorldBorder();
            border.setSize(border.getSize());
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (bossBar != null) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.hideBossBar(bossBar);
            }
            bossBar = null;
        }
        activeWorld = null;
    }

    public void stop(CommandSender sender) {
        stop();
        messageManager.send(sender, "end-event.messages.stopped");
    }

    private Component title(double size) {
        return messageManager.raw("end-event.bossbar-title", Map.of("size", borderManager.format(size)));
    }

    private void startPhasedShrink(World world, WorldBorder border) {
        // An empty list falls back to five sizes, from 100 down to 20.
        List<Integer> sizes = configManager.getConfig().getIntegerList("end-event.phased-shrink.sizes");
        if (sizes.isEmpty()) {
            sizes = List.of(100, 80, 60, 40, 20);
        }
        // The lambdas below read the phases from this copy.
        List<Integer> phaseSizes = List.copyOf(sizes);
        // At least one second per phase, which also keeps the progress division below from using
        // zero.
        int phaseSeconds = Math.max(1, configManager.getConfig().getInt("end-event.phased-shrink.phase-time-seconds", 60));
        int searchRadius = configManager.getConfig().getInt("end-event.arena-search-radius", 512);

        if (configManager.getConfig().getBoolean("end-event.enforce-low-water-arena", true)) {
            // The arena check samples an area as wide as the first phase size.
            Location center = findLowWaterCenter(world, border.getCenter().getX(), border.getCenter().getZ(), phaseSizes.get(0), searchRadius);
            border.setCenter(center.getX(), center.getZ());
        }

        Bukkit.broadcast(messageManager.raw("end-event.messages.start", Map.of("world", world.getName())));

        if (configManager.getConfig().getBoolean("end-event.use-bossbar", true)) {
            bossBar = BossBar.bossBar(title(border.getSize()), 1.0F, BossBar.Color.RED, BossBar.Overlay.PROGRESS);
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.showBossBar(bossBar);
            }
        }

        int[] phase = {0};
        int[] remaining = {0};
        // One-slot array lets the lambda be stored first and then run again from the timer for
        // each later phase.
        Runnable[] beginPhase = new Runnable[1];

        beginPhase[0] = () -> {
            int size = phaseSizes.get(phase[0]);
            // Each phase shrinks the border from its current size to the phase size over
            // phaseSeconds.
            border.setSize(size, phaseSeconds);
            remaining[0] = phaseSeconds;
            if (configManager.getConfig().getBoolean("end-event.announce-phases", false)) {
                Bukkit.broadcast(messageManager.raw("end-event.messages.phase", Map.of("size", String.valueOf(size))));
            }
        };

        // The first phase starts at once. Each phase then lasts phaseSeconds + 1 timer runs: with
        // 60, the display shows 60 down to 0 before the next phase begins.
        beginPhase[0].run();
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            double size = border.getSize();
            if (bossBar != null) {
                bossBar.name(title(size));
                bossBar.progress(Math.max(0F, Math.min(1F, remaining[0] / (float) phaseSeconds)));
            }
            if (configManager.getConfig().getBoolean("end-event.use-actionbar", true)) {
                for (Player actionBarPlayer : Bukkit.getOnlinePlayers()) {
                    actionBarPlayer.sendActionBar(messageManager.raw("end-event.messages.update", Map.of("size", borderManager.format(size), "time", String.valueOf(remaining[0]))));
                }
            }

            remaining[0]--;
            if (remaining[0] < 0) {
                phase[0]++;
                // After the last size the event ends; five sizes at 60 seconds each take about 305
                // timer runs in all.
                if (phase[0] >= phaseSizes.size()) {
                    if (configManager.getConfig().getBoolean("end-event.announce-final-fight", false)) {
                        Bukkit.broadcast(messageManager.raw("end-event.messages.final-fight", Map.of("size", String.valueOf(phaseSizes.get(phaseSizes.size() - 1)))));
                    }
                    stop();
                } else {
                    beginPhase[0].run();
                }
            }
        }, 0L, 20L);
    }

    /**
     * Checks the preferred center first. If its water share is above max-water-percent, it tries
     * 36 random points within searchRadius blocks on each axis. It returns the first point within
     * the limit, or else the point with the least water seen. The location is at the middle of the
     * block, one above the highest block there.
     */
    private Location findLowWaterCenter(World world, double preferredX, double preferredZ, int size, int searchRadius) {
        int attempts = 36;
        int bestX = (int) Math.round(preferredX);
        int bestZ = (int) Math.round(preferredZ);
        double bestWater = waterPercent(world, bestX, bestZ, size);
        // Negative limits are raised to 0, so that only a fully dry sample passes.
        double maxWater = Math.max(0.0, configManager.getConfig().getDouble("end-event.max-water-percent", 10.0));

        if (bestWater <= maxWater) {
            return new Location(world, bestX + 0.5, world.getHighestBlockYAt(bestX, bestZ) + 1, bestZ + 0.5);
        }

        for (int attempt = 0; attempt < attempts; attempt++) {
            int x = (int) Math.round(preferredX) + ThreadLocalRandom.current().nextInt(-searchRadius, searchRadius + 1);
            int z = (int) Math.round(preferredZ) + ThreadLocalRandom.current().nextInt(-searchRadius, searchRadius + 1);
            double water = waterPercent(world, x, z, size);
            // Keeps the driest point so far as the fallback if no attempt meets the limit.
            if (water < bestWater) {
                bestWater = water;
                bestX = x;
                bestZ = z;
            }
            if (water <= maxWater) {
                return new Location(world, x + 0.5, world.getHighestBlockYAt(x, z) + 1, z + 0.5);
            }
        }

        return new Location(world, bestX + 0.5, world.getHighestBlockYAt(bestX, bestZ) + 1, bestZ + 0.5);
    }

    // Samples the surface on a grid and returns the share of liquid-covered blocks, in percent.
    private double waterPercent(World world, int centerX, int centerZ, int size) {
        // For size 100 the radius is 50 and the step is max(2, min(8, 6)) = 6, so x runs from
        // centerX-50 to centerX+46 in 17 columns. With 17 rows that makes 289 samples.
        int radius = Math.max(1, size / 2);
        int step = Math.max(2, Math.min(8, radius / 8));
        int samples = 0;
        int wet = 0;

        for (int x = centerX - radius; x <= centerX + radius; x += step) {
            for (int z = centerZ - radius; z <= centerZ + radius; z += step) {
                // getHighestBlockYAt gives the top non-empty block, so the type read is the
                // surface block, and kelp, seagrass and lava count as wet along with water.
                int y = world.getHighestBlockYAt(x, z);
                Material type = world.getBlockAt(x, y, z).getType();
                samples++;
                if (type == Material.WATER || type == Material.LAVA || type == Material.KELP || type == Material.SEAGRASS) {
                    wet++;
                }
            }
        }
        return samples == 0 ? 100.0 : (wet * 100.0 / samples);
    }
}
