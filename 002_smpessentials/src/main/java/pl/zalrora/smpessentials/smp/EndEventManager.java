package pl.zalrora.smpessentials.smp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

import pl.zalrora.smpessentials.SMPEssentialsPlugin;
import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.config.MessageManager;
import pl.zalrora.smpessentials.util.TextUtil;

/**
 * Runs the end-of-game border shrink for one world, either as a single timed shrink or as a
 * sequence of fixed-size phases, with an optional boss bar and action-bar countdown.
 */
public class EndEventManager {
    private final SMPEssentialsPlugin plugin;
    private final ConfigManager configManager;
    private final MessageManager messageManager;
    private final BorderManager borderManager;
    private BukkitTask task;
    private BossBar bossBar;
    private World activeWorld;

    public EndEventManager(SMPEssentialsPlugin plugin, ConfigManager configManager, MessageManager messageManager, BorderManager borderManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.messageManager = messageManager;
        this.borderManager = borderManager;
    }

    public void start(CommandSender sender) {
        if (!configManager.getConfig().getBoolean("end-event.enabled", true)) return;
        // Any shrink already running is halted first, so two timer tasks never drive the same boss
        // bar and border at once.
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
        // Recorded so that stop() can freeze this world's border wherever the shrink has reached.
        activeWorld = world;

        if (configManager.getConfig().getBoolean("end-event.phased-shrink.enabled", true)) {
            startPhasedShrink(world, border);
            return;
        }

        if (configManager.getConfig().getBoolean("end-event.enforce-low-water-arena", true)) {
            // The search uses the final size, so the water check covers the area that remains
            // playable once the shrink finishes.
            Location center = findLowWaterCenter(world, border.getCenter().getX(), border.getCenter().getZ(), finalSize, configManager.getConfig().getInt("end-event.arena-search-radius", 512));
            border.setCenter(center.getX(), center.getZ());
        }
        border.setSize(finalSize, totalSeconds);

        Bukkit.broadcastMessage(messageManager.raw("end-event.messages.start", Map.of("world", world.getName())));

        if (configManager.getConfig().getBoolean("end-event.use-bossbar", true)) {
            bossBar = Bukkit.createBossBar(title(border.getSize()), BarColor.RED, BarStyle.SOLID);
            bossBar.setProgress(1.0D);
            for (Player player : Bukkit.getOnlinePlayers()) bossBar.addPlayer(player);
        }

        // A one-element array lets the timer lambda change the countdown, since captured locals
        // must be effectively final.
        int[] remaining = {totalSeconds};
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            double size = border.getSize();
            // Progress is the fraction of time left, clamped to 0..1; for example 150 of 600
            // seconds gives 0.25. A non-positive total gives 0 and avoids dividing by zero.
            float progress = totalSeconds <= 0 ? 0F : Math.max(0F, Math.min(1F, (float) remaining[0] / totalSeconds));
            if (bossBar != null) {
                bossBar.setTitle(title(size));
                bossBar.setProgress(progress);
            }
            if (configManager.getConfig().getBoolean("end-event.use-actionbar", true)) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    TextUtil.sendActionBar(player, messageManager.raw("end-event.messages.update",
                            Map.of("size", borderManager.format(size), "time", String.valueOf(remaining[0]))));
                }
            }
            // The remaining[0] > 0 test keeps a broadcast from firing on the last tick, because 0
            // % n is always 0.
            if (broadcastEvery > 0 && remaining[0] % broadcastEvery == 0 && remaining[0] > 0) {
                Bukkit.broadcastMessage(messageManager.raw("end-event.messages.update",
                        Map.of("size", borderManager.format(size), "time", String.valueOf(remaining[0]))));
            }
            // The task runs once per second (20 ticks), so it runs totalSeconds + 1 times,
            // counting down from totalSeconds to 0, before it stops.
            remaining[0]--;
            if (remaining[0] < 0) {
                if (configManager.getConfig().getBoolean("end-event.announce-final-fight", false)) {
                    Bukkit.broadcastMessage(messageManager.raw("end-event.messages.final-fight", Map.of("size", String.valueOf(finalSize))));
                }
                stop();
            }
        }, 0L, 20L);
    }

    public void addPlayer(Player player) {
        if (bossBar != null) bossBar.addPlayer(player);
    }

    /**
     * Setting the border to its current size with no duration ends any transition in progress, so
     * the border stays where it was when stopped.
     */
    public void stop() {
        if (activeWorld != null) {
            WorldBorder border = activeWorld.getWorldBorder();
            border.setSize(border.getSize());
        }
        if (task != null) { task.cancel(); task = null; }
        if (bossBar != null) { bossBar.removeAll(); bossBar = null; }
        activeWorld = null;
    }

    public void stop(CommandSender sender) {
        stop();
        messageManager.send(sender, "end-event.messages.stopped");
    }

    private String title(double size) {
        return messageManager.raw("end-event.bossbar-title", Map.of("size", borderManager.format(size)));
    }

    private void startPhasedShrink(World world, WorldBorder border) {
        List<Integer> sizes = configManager.getConfig().getIntegerList("end-event.phased-shrink.sizes");
        // An empty or missing list falls back to five phases, which also makes sure the get(0)
        // calls below have an element.
        if (sizes.isEmpty()) sizes = List.of(100, 80, 60, 40, 20);
        List<Integer> phaseSizes = List.copyOf(sizes);
        // Clamped to at least 1 so the progress division never divides by zero.
        int phaseSeconds = Math.max(1, configManager.getConfig().getInt("end-event.phased-shrink.phase-time-seconds", 60));
        int searchRadius = configManager.getConfig().getInt("end-event.arena-search-radius", 512);
        int[] phase = {0};
        int[] remaining = {0};
        if (configManager.getConfig().getBoolean("end-event.enforce-low-water-arena", true)) {
            // The arena is chosen for the first, largest phase size in the list.
            Location center = findLowWaterCenter(world, border.getCenter().getX(), border.getCenter().getZ(), phaseSizes.get(0), searchRadius);
            border.setCenter(center.getX(), center.getZ());
        }
        Bukkit.broadcastMessage(messageManager.raw("end-event.messages.start", Map.of("world", world.getName())));
        if (configManager.getConfig().getBoolean("end-event.use-bossbar", true)) {
            bossBar = Bukkit.createBossBar(title(border.getSize()), BarColor.RED, BarStyle.SOLID);
            bossBar.setProgress(1.0D);
            for (Player player : Bukkit.getOnlinePlayers()) bossBar.addPlayer(player);
        }
        // Each phase shrinks toward its own size over phaseSeconds and resets the countdown; the
        // timer runs this again for every following index.
        Runnable beginPhase = () -> {
            int size = phaseSizes.get(phase[0]);
            border.setSize(size, phaseSeconds);
            remaining[0] = phaseSeconds;
            if (configManager.getConfig().getBoolean("end-event.announce-phases", false)) {
                Bukkit.broadcastMessage(messageManager.raw("end-event.messages.phase", Map.of("size", String.valueOf(size))));
            }
        };
        beginPhase.run();
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            double size = border.getSize();
            if (bossBar != null) {
                bossBar.setTitle(title(size));
                bossBar.setProgress(Math.max(0F, Math.min(1F, (float) remaining[0] / phaseSeconds)));
            }
            if (configManager.getConfig().getBoolean("end-event.use-actionbar", true)) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    TextUtil.sendActionBar(player, messageManager.raw("end-event.messages.update",
                            Map.of("size", borderManager.format(size), "time", String.valueOf(remaining[0]))));
                }
            }
            remaining[0]--;
            // Once a phase's countdown drops below zero, the next phase begins; after the last
            // index the event ends.
            if (remaining[0] < 0) {
                phase[0]++;
                if (phase[0] >= phaseSizes.size()) {
                    if (configManager.getConfig().getBoolean("end-event.announce-final-fight", false)) {
                        Bukkit.broadcastMessage(messageManager.raw("end-event.messages.final-fight", Map.of("size", String.valueOf(phaseSizes.get(phaseSizes.size() - 1)))));
                    }
                    stop();
                } else {
                    beginPhase.run();
                }
            }
        }, 0L, 20L);
    }

    /**
     * Returns the preferred center if its water share is at most the configured limit. Otherwise
     * it tries up to 36 random points within searchRadius of it and returns the first one under
     * the limit, or the lowest-water point seen.
     */
    private Location findLowWaterCenter(World world, double preferredX, double preferredZ, int size, int searchRadius) {
        int attempts = 36;
        int bestX = (int) Math.round(preferredX);
        int bestZ = (int) Math.round(preferredZ);
        double bestWater = waterPercent(world, bestX, bestZ, size);
        // A negative configured limit is clamped to 0, which means only fully dry areas pass.
        double maxWater = Math.max(0D, configManager.getConfig().getDouble("end-event.max-water-percent", 10.0D));
        if (bestWater <= maxWater) return new Location(world, bestX + 0.5D, world.getHighestBlockYAt(bestX, bestZ) + 1, bestZ + 0.5D);
        for (int i = 0; i < attempts; i++) {
            // nextInt's upper bound is exclusive, so the +1 makes the range include both
            // -searchRadius and +searchRadius.
            int x = (int) Math.round(preferredX) + ThreadLocalRandom.current().nextInt(-searchRadius, searchRadius + 1);
            int z = (int) Math.round(preferredZ) + ThreadLocalRandom.current().nextInt(-searchRadius, searchRadius + 1);
            double water = waterPercent(world, x, z, size);
            if (water < bestWater) {
                bestWater = water;
                bestX = x;
                bestZ = z;
            }
            if (water <= maxWater) return new Location(world, x + 0.5D, world.getHighestBlockYAt(x, z) + 1, z + 0.5D);
        }
        return new Location(world, bestX + 0.5D, world.getHighestBlockYAt(bestX, bestZ) + 1, bestZ + 0.5D);
    }

    private double waterPercent(World world, int centerX, int centerZ, int size) {
        // Surface blocks are sampled on a grid across the square of the given size. For example,
        // size 100 gives radius 50 and step 6, which is 17 by 17 = 289 samples. The step is kept
        // between 2 and 8.
        int radius = Math.max(1, size / 2);
        int step = Math.max(2, Math.min(8, radius / 8));
        int samples = 0;
        int wet = 0;
        for (int x = centerX - radius; x <= centerX + radius; x += step) {
            for (int z = centerZ - radius; z <= centerZ + radius; z += step) {
                int y = world.getHighestBlockYAt(x, z);
                Material type = world.getBlockAt(x, y, z).getType();
                samples++;
                // Lava, kelp and seagrass are counted as wet too, so lava lakes and ocean floor
                // vegetation also reject a spot.
                if (type == Material.WATER || type == Material.LAVA || type == Material.KELP || type == Material.SEAGRASS) wet++;
            }
        }
        return samples == 0 ? 100.0D : (wet * 100.0D / samples);
    }
}
