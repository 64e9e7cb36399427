package pl.zalrora.smpessentials.util;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class ItemUtil {
    /**
     * Static helpers only; no instances.
     */
    private ItemUtil() {
    }

    /**
     * Null, any air type and an empty stack all count as air.
     */
    public static boolean isAir(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() < 1;
    }

    public static boolean is(Material material, ItemStack item) {
        // An empty or null stack never matches, whatever its type.
        return !isAir(item) && item.getType() == material;
    }
}
