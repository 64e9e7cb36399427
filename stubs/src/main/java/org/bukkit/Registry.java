// Stand-in for the Paper server API: lookup of registered things by key.
package org.bukkit;

import java.util.Arrays;
import java.util.function.Function;

import org.bukkit.enchantments.Enchantment;

public final class Registry<T> {
    /**
     * Resolves only the enchantments this stub's Enchantment declares, not the game's full
     * registry.
     */
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(key -> Arrays.stream(Enchantment.values())
            .filter(enchantment -> enchantment.getKey().equals(key)).findFirst().orElse(null));

    private final Function<NamespacedKey, T> lookup;

    private Registry(Function<NamespacedKey, T> lookup) {
        this.lookup = lookup;
    }

    public T get(NamespacedKey key) {
        return lookup.apply(key);
    }
}
