/*
 * Turns typed enchantment names into Bukkit Enchantment objects and back into upper-case key
 * strings for display or config. Parsing accepts namespaced keys, plain key paths and legacy
 * names.
 */
package pl.zalrora.smpessentials.util;

import java.util.Locale;
import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;

public final class EnchantUtil {
    private EnchantUtil() {
    }

    public static Optional<Enchantment> parse(String input) {
        if (input == null || input.isBlank()) return Optional.empty();
        // Input is trimmed, lower-cased and has spaces replaced with underscores, so "Fire Aspect"
        // becomes "fire_aspect".
        String normalized = input.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        // Input containing a colon is first tried as a full registry key. If that lookup fails,
        // the code falls through to the name scan below.
        if (normalized.contains(":")) {
            NamespacedKey key = NamespacedKey.fromString(normalized);
            if (key != null) {
                Enchantment enchantment = Registry.ENCHANTMENT.get(key);
                if (enchantment != null) return Optional.of(enchantment);
            }
        }
        for (Enchantment enchantment : Enchantment.values()) {
            String key = enchantment.getKey().getKey();
            String name = enchantment.getName().toLowerCase(Locale.ROOT);
            // A match on either the key path or the lower-cased legacy name is enough, and the
            // first match found is returned.
            if (key.equals(normalized) || name.equals(normalized)) {
                return Optional.of(enchantment);
            }
        }
        return Optional.empty();
    }

    public static String key(Enchantment enchantment) {
        // Only the key path is kept, without its namespace. For example, "fire_aspect" becomes
        // "FIRE_ASPECT".
        return enchantment.getKey().getKey().toUpperCase(Locale.ROOT);
    }
}
