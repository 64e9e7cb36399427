package pl.zalrora.smpessentials.config;

import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.zalrora.smpessentials.util.SoundUtil;
import pl.zalrora.smpessentials.util.TextUtil;

/**
 * Sends the MiniMessage texts kept in config.yml. A key is a full config path, and {name}
 * placeholders are filled from the map given.
 */
public class MessageManager {
    private final ConfigManager configManager;

    public MessageManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public void send(CommandSender sender, String key) {
        // Sends the text with no placeholders filled.
        send(sender, key, Map.of());
    }

    /**
     * Chat messages carry settings.prefix in front of the text.
     */
    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        // Prefix and text are joined into one MiniMessage string before parsing, so tags left open
        // in the prefix carry into the message. A missing prefix counts as empty.
        sender.sendMessage(TextUtil.component(configManager.getConfig().getString("settings.prefix", "") + text(key), placeholders));
    }

    /**
     * Without the prefix, for boss bar titles, broadcasts and action bars.
     */
    public Component raw(String key, Map<String, String> placeholders) {
        return TextUtil.component(text(key), placeholders);
    }

    /**
     * A refused action: the message plus the deny sound.
     */
    public void blocked(Player player, String key) {
        send(player, key);
        // The message goes out before the deny sound plays.
        SoundUtil.deny(player, configManager);
    }

    /**
     * A key missing from the config shows as the key itself, so the gap is visible.
     */
    private String text(String key) {
        return configManager.getConfig().getString(key, key);
    }
}
