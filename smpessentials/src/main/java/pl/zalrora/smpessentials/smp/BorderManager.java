/*
 * Reads border settings from the plugin configuration and applies them to the world border of one
 * configured world. It can apply the whole set of defaults at once, or run single commands that
 * change the size, move the center or resize over time. Each command method resolves the world
 * through defaultWorld and returns early when none is found. Otherwise it confirms the change to
 * the sender with a message whose numbers pass through format.
 */
package pl.zalrora.smpessentials.smp;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.command.CommandSender;

import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.config.MessageManager;

public class BorderManager {

    private final ConfigManager configManager;
    private final MessageManager messageManager;

    public BorderManager(ConfigManager configManager, MessageManager messageManager) {
        this.configManager = configManager;
        this.messageManager = messageManager;
    }

    /**
     * Looks up the world named by border.default-world, falling back to "world", and returns null
     * when no loaded world has that name. The invalid-world message is sent only when a sender is
     * given, so a null sender gets the lookup without any message.
     */
    public World defaultWorld(CommandSender sender) {
        String worldName = configManager.getConfig().getString("border.default-world", "world");
        World world = Bukkit.getWorld(worldName);
        if (world == null && sender != null) {
            messageManager.send(sender, "messages.invalid-world", Map.of("world", worldName));
        }
        return world;
    }

    public void applyConfiguredDefaults() {
        // Resolves the world directly instead of through defaultWorld, so a missing world is
        // skipped without any message.
        World world = Bukkit.getWorld(configManager.getConfig().getString("border.default-world", "world"));
        if (world == null) {
            return;
        }
        WorldBorder border = world.getWorldBorder();
        border.setCenter(
                configManager.getConfig().getDouble("border.default-center-x", 0D),
                configManager.getConfig().getDouble("border.default-center-z", 0D)
        );
        border.setSize(configManager.getConfig().getDouble("border.default-size", 5000D));
        border.setWarningDistance(configManager.getConfig().getInt("border.warning-distance", 5));
        border.setDamageBuffer(configManager.getConfig().getDouble("border.damage-buffer", 5D));
        border.setDamageAmount(configManager.getConfig().getDouble("border.damage-amount", 0.2D));
    }

    public void set(CommandSender sender, double size) {
        World world = defaultWorld(sender);
        if (world == null) {
            return;
        }
        world.getWorldBorder().setSize(size);
        messageManager.send(sender, "messages.border-set", Map.of("size", format(size)));
    }

    public void center(CommandSender sender, double x, double z) {
        World world = defaultWorld(sender);
        if (world == null) {
            return;
        }
        world.getWorldBorder().setCenter(x, z);
        messageManager.send(sender, "messages.border-center", Map.of("x", format(x), "z", format(z)));
    }

    public void animate(CommandSender sender, double size, long seconds) {
        World world = defaultWorld(sender);
        if (world == null) {
            return;
        }
        // The second argument is the number of seconds over which the border moves from its
        // current size to the new one.
        world.getWorldBorder().setSize(size, seconds);
        messageManager.send(sender, "messages.border-animate", Map.of("size", format(size), "time", String.valueOf(seconds)));
    }

    public String format(double value) {
        // Whole numbers print without a decimal part, so 5000.0 becomes "5000", while 12.34
        // becomes "12.3". String.format uses the default locale, so the decimal separator can
        // differ between servers.
        if (Math.rint(value) == value) {
            return String.valueOf((long) value);
        }
        return String.format("%.1f", value);
    }
}
