// Stand-in for the Paper server API: the enchantments an enchanted book stores.
package org.bukkit.inventory.meta;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class EnchantmentStorageMeta extends ItemMeta {
    private final Map<Enchantment, Integer> stored = new LinkedHashMap<>();

    /**
     * A copy.
     */
    public Map<Enchantment, Integer> getStoredEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(stored));
    }

    /**
     * Ignores ignoreLevelRestriction and returns false when only the level changes, unlike Paper,
     * which rejects out-of-range levels and reports any change.
     */
    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return stored.put(enchantment, level) == null;
    }

    public boolean removeStoredEnchant(Enchantment enchantment) {
        return stored.remove(enchantment) != null;
    }

    @Override
    public EnchantmentStorageMeta clone() {
        EnchantmentStorageMeta copy = copyInto(new EnchantmentStorageMeta());
        copy.stored.putAll(stored);
        return copy;
    }
}
