/*
 * Runs the start of a survival round in one configured world in two steps, each triggered for a
 * command sender. ready() finds a safe spawn near the configured coordinates, can teleport and
 * restore every online player there, sets the world border to a small size around the spawn or the
 * origin, and can pass the world to the PvP protection manager. start() then grows the border to
 * its final size over a set time, starts timed PvP protection and can hand out starter items. Both
 * read their settings from the config on every call, stop and tell the sender if the world is not
 * loaded, and finish with a broadcast.
 */
package pl.zalrora.smpessentials.smp;

import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.config.MessageManager;
import pl.zalrora.smpessentials.util.MaterialUtil;

public class SMPStartManager {
    private final ConfigManager configManager;
    private final MessageManager messageManager;
    private final PvpProtectionManager pvpProtectionManager;
    private final SafeSpawnFinder safeSpawnFinder = new SafeSpawnFinder();

    public SMPStartManager(ConfigManager configManager, MessageManager messageManager, PvpProtectionManager pvpProtectionManager) {
        this.configManager = configManager;
        this.messageManager = messageManager;
        this.pvpProtectionManager = pvpProtectionManager;
    }

    public void ready(CommandSender sender) {
        // The world is looked up by name on each call, so a config change takes effect without a
        // restart.
        String worldName = configManager.getConfig().getString("smp-start.world", "world");
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            messageManager.send(sender, "messages.invalid-world", Map.of("world", worldName));
            return;
        }
        int x = configManager.getConfig().getInt("smp-start.spawn.x", 0);
        int z = configManager.getConfig().getInt("smp-start.spawn.z", 0);
        int radius = configManager.getConfig().getInt("smp-start.spawn.search-radius", 128);
        boolean allowWater = configManager.getConfig().getBoolean("smp-start.spawn.allow-water", false);
        // Half the ready border size, rounded up: 16.0 gives 8 and 15.0 gives ceil(7.5) = 8. It
        // comes from the same key the border size uses below, so the value passed to the finder
        // follows the border width.
        int clearRadius = (int) Math.ceil(configManager.getConfig().getDouble("smp-start.ready.border-size", 16.0D) / 2.0D);
        Location spawn = safeSpawnFinder.find(world, x, z, radius, allowWater, clearRadius);

        if (configManager.getConfig().getBoolean("smp-start.ready.teleport-all-players", true)) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Players are teleported before they are prepared, so healing and game mode are
                // applied at the spawn.
                player.teleport(spawn);
                preparePlayer(player);
            }
        }

        WorldBorder border = world.getWorldBorder();
        // When centering on spawn is turned off, the border is centered on 0,0 instead, which may
        // be far from where players were teleported.
        if (configManager.getConfig().getBoolean("smp-start.spawn.center-border-on-spawn", true)) {
            border.setCenter(spawn.getX(), spawn.getZ());
        } else {
            border.setCenter(0.0D, 0.0D);
        }
        // This one-argument call resizes the border at once, unlike the timed resize in start().
        border.setSize(configManager.getConfig().getDouble("smp-start.ready.border-size", 16.0D));
        if (configManager.getConfig().getBoolean("smp-start.ready.disable-pvp", true)) {
            pvpProtectionManager.ready(world);
        }

        Bukkit.broadcast(messageManager.raw("smp-start.messages.ready-broadcast", Map.of("world", world.getName())));
    }

    public void start(CommandSender sender) {
        String worldName = configManager.getConfig().getString("smp-start.world", "world");
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            messageManager.send(sender, "messages.invalid-world", Map.of("world", worldName));
            return;
        }
        double finalSize = configManager.getConfig().getDouble("smp-start.start.final-border-size", 5000.0D);
        long seconds = configManager.getConfig().getLong("smp-start.start.expansion-time-seconds", 300L);
        // The border changes from its current size to finalSize over the given seconds. With the
        // defaults it grows to 5000 over 300 seconds.
        world.getWorldBorder().setSize(finalSize, seconds);
        pvpProtectionManager.startTimed(world);
        if (configManager.getConfig().getBoolean("smp-start.start.give-starter-items", false)) {
            giveStarterItems();
        }
        // Casting to long drops the fraction, so 5000.0 is announced as "5000".
        Bukkit.broadcast(messageManager.raw("smp-start.messages.start-broadcast", Map.of("size", String.valueOf((long) finalSize))));
    }

    /**
     * Each step has its own config flag, and every flag defaults to true.
     */
    private void preparePlayer(Player player) {
        if (configManager.getConfig().getBoolean("smp-start.ready.heal-players", true)) player.setHealth(player.getMaxHealth());
        if (configManager.getConfig().getBoolean("smp-start.ready.feed-players", true)) {
            // 20 is the top of the vanilla hunger bar, and saturation is set to the same number.
            player.setFoodLevel(20);
            player.setSaturation(20.0F);
        }
        if (configManager.getConfig().getBoolean("smp-start.ready.clear-negative-effects", true)) {
            // Every active effect is removed by its type. The effect list is read before any
            // removal.
            for (PotionEffect effect : player.getActivePotionEffects()) {
                player.removePotionEffect(effect.getType());
            }
        }
        if (configManager.getConfig().getBoolean("smp-start.ready.set-survival", true)) {
            player.setGameMode(GameMode.SURVIVAL);
        }
    }

    private void giveStarterItems() {
        // Each entry has the form "MATERIAL amount" or "MATERIAL:amount". For example, "BREAD:16"
        // becomes the tokens ["BREAD", "16"]. Any tokens after the second are ignored.
        for (String entry : configManager.getConfig().getStringList("smp-start.start.starter-items")) {
            String[] parts = entry.replace(':', ' ').split("\\s+");
            if (parts.length == 0) continue;
            Optional<Material> material = MaterialUtil.parse(parts[0]);
            // An entry whose first token is not a known material is skipped without a message.
            if (material.isEmpty()) continue;
            int amount = 1;
            if (parts.length > 1) {
                try {
                    // A zero or negative amount becomes 1, and text that is not a number also
                    // falls back to 1. For example, "0" gives 1 and "x" gives 1.
                    amount = Math.max(1, Integer.parseInt(parts[1]));
                } catch (NumberFormatException ignored) {
                    amount = 1;
                }
            }
            ItemStack item = new ItemStack(material.get(), amount);
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Each player gets a separate clone, so no two inventories share the same
                // ItemStack object.
                player.getInventory().addItem(item.clone());
            }
        }
    }
}
