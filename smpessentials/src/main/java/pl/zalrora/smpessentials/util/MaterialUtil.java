/*
 * Turns config strings into Bukkit Materials, either singly or as a list, and turns a Material
 * back into a readable lower-case name.
 */
package pl.zalrora.smpessentials.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.logging.Logger;

import org.bukkit.Material;

public final class MaterialUtil {
    private MaterialUtil() {
    }

    public static Optional<Material> parse(String input) {
        if (input == null || input.isBlank()) return Optional.empty();
        // The input is trimmed and upper-cased before matchMaterial looks it up. Blank or null
        // input returns empty without a lookup.
        Material material = Material.matchMaterial(input.trim().toUpperCase(Locale.ROOT));
        return material == null ? Optional.empty() : Optional.of(material);
    }

    public static List<Material> parseList(Collection<String> values, Logger logger, String path) {
        List<Material> materials = new ArrayList<>();
        for (String value : values) {
            Optional<Material> material = parse(value);
            if (material.isPresent()) {
                materials.add(material.get());
                continue;
            }
            // An invalid value is logged with its config path and skipped. Valid values keep their
            // original order.
            logger.warning("[SMPEssentials] Skipping invalid material in " + path + ": " + value);
        }
        return materials;
    }

    public static String nice(Material material) {
        // For example, OAK_LOG becomes "oak log".
        return material.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }
}
