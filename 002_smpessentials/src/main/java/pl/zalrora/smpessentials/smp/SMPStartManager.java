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

/**
 * Moves players to a starting point inside a small border (ready), then grows the border and
 * starts timed PvP protection (start).
 */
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
        // Half the ready border size, rounded up, for example 16 gives 8. It is passed to the
        // spawn finder as clearRadius.
        int clearRadius = (int) Math.ceil(configManager.getConfig().getDouble("smp-start.ready.border-size", 16.0D) / 2.0D);
        Location spawn = safeSpawnFinder.find(world, x, z, radius, allowWater, clearRadius);

        if (configManager.getConfig().getBoolean("smp-start.ready.teleport-all-players", true)) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.teleport(spawn);
                preparePlayer(player);
            }
        }

        WorldBorder border = world.getWorldBorder();
        // The border is centered after the teleport; with centering turned off it goes back to the
        // world origin.
        if (configManager.getConfig().getBoolean("smp-start.spawn.center-border-on-spawn", true)) border.setCenter(spawn.getX(), spawn.getZ());
        else border.setCenter(0.0D, 0.0D);
        border.setSize(configManager.getConfig().getDouble("smp-start.ready.border-size", 16.0D));

        if (configManager.getConfig().getBoolean("smp-start.ready.disable-pvp", true)) pvpProtectionManager.ready(world);

        Bukkit.broadcastMessage(messageManager.raw("smp-start.messages.ready-broadcast", Map.of("world", world.getName())));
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
        // This enlarges the small ready border to the final size over the configured number of
        // seconds.
        world.getWorldBorder().setSize(finalSize, seconds);
        pvpProtectionManager.startTimed(world);
        if (configManager.getConfig().getBoolean("smp-start.start.give-starter-items", false)) giveStarterItems();
        Bukkit.broadcastMessage(messageManager.raw("smp-start.messages.start-broadcast", Map.of("size", String.valueOf((long) finalSize))));
    }

    private void preparePlayer(Player player) {
        if (configManager.getConfig().getBoolean("smp-start.ready.heal-players", true)) player.setHealth(player.getMaxHealth());
        if (configManager.getConfig().getBoolean("smp-start.ready.feed-players", true)) {
            player.setFoodLevel(20);
            player.setSaturation(20.0F);
        }
        if (configManager.getConfig().getBoolean("smp-start.ready.clear-negative-effects", true)) {
            for (PotionEffect effect : player.getActivePotionEffects()) player.removePotionEffect(effect.getType());
        }
        if (configManager.getConfig().getBoolean("smp-start.ready.set-survival", true)) player.setGameMode(GameMode.SURVIVAL);
    }

    private void giveStarterItems() {
        for (String entry : configManager.getConfig().getStringList("smp-start.start.starter-items")) {
            // Accepts entries such as "STONE:16" or "STONE 16". A missing, unreadable or below-1
            // amount becomes 1, and unknown materials are skipped.
            String[] parts = entry.replace(':', ' ').split("\\s+");
            if (parts.length == 0) continue;
            Optional<Material> material = MaterialUtil.parse(parts[0]);
            if (material.isEmpty()) continue;
            int amount = 1;
            if (parts.length > 1) {
                try { amount = Math.max(1, Integer.parseInt(parts[1])); } catch (NumberFormatException ignored) { amount = 1; }
            }
            ItemStack item = new ItemStack(material.get(), amount);
            // Each player gets a separate copy, so no two inventories share one ItemStack
            // instance.
            for (Player player : Bukkit.getOnlinePlayers()) player.getInventory().addItem(item.clone());
        }
    }
}
