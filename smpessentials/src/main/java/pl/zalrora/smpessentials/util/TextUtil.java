/*
 * Builds Adventure Components from MiniMessage strings and fills {key} placeholders by plain text
 * replacement. A null input is treated as an empty string.
 */
package pl.zalrora.smpessentials.util;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

public final class TextUtil {
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private TextUtil() {
    }

    public static Component component(String input) {
        // Italic is set to false on the root component, so text shows upright unless the markup
        // itself turns italic on.
        return MINI_MESSAGE.deserialize(input == null ? "" : input).decoration(TextDecoration.ITALIC, false);
    }

    public static Component component(String input, Map<String, String> placeholders) {
        String replaced = input == null ? "" : input;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Placeholders are replaced before MiniMessage parses the text, so a value that
            // contains tags is parsed as markup. For example, {world} with "world_nether" becomes
            // world_nether.
            replaced = replaced.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return component(replaced);
    }

    public static String replace(String input, Map<String, String> placeholders) {
        String replaced = input == null ? "" : input;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            replaced = replaced.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return replaced;
    }
}
