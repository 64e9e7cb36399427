// Stand-in for the Paper server API: an item's name, lore and enchantments.
package org.bukkit.inventory.meta;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Component displayName;
    private List<Component> lore;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public List<Component> lore() {
        return lore;
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    /**
     * A copy.
     */
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
    }

    /**
     * Ignores ignoreLevelRestriction, storing any level, and returns false when only the level
     * changes, unlike Paper, which refuses out-of-range levels unless the flag is set.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return enchants.put(enchantment, level) == null;
    }

    public boolean removeEnchant(Enchantment enchantment) {
        return enchants.remove(enchantment) != null;
    }

    @Override
    public ItemMeta clone() {
        return copyInto(new ItemMeta());
    }

    protected <T extends ItemMeta> T copyInto(T copy) {
        ItemMeta meta = copy;
        meta.displayName = displayName;
        meta.lore = lore;
        meta.enchants.putAll(enchants);
        return copy;
    }
}
