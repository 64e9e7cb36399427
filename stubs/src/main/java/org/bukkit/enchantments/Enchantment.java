// Stand-in for the Paper server API: enchantments with their minecraft keys.
package org.bukkit.enchantments;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.NamespacedKey;

/**
 * values() lists only these twenty, in declaration order, while the server registry holds every
 * enchantment.
 */
public class Enchantment {
    private static final List<Enchantment> ALL = new ArrayList<>();

    public static final Enchantment PROTECTION = register("protection");
    public static final Enchantment FIRE_PROTECTION = register("fire_protection");
    public static final Enchantment FEATHER_FALLING = register("feather_falling");
    public static final Enchantment BLAST_PROTECTION = register("blast_protection");
    public static final Enchantment THORNS = register("thorns");
    public static final Enchantment SHARPNESS = register("sharpness");
    public static final Enchantment SMITE = register("smite");
    public static final Enchantment KNOCKBACK = register("knockback");
    public static final Enchantment FIRE_ASPECT = register("fire_aspect");
    public static final Enchantment LOOTING = register("looting");
    public static final Enchantment EFFICIENCY = register("efficiency");
    public static final Enchantment SILK_TOUCH = register("silk_touch");
    public static final Enchantment UNBREAKING = register("unbreaking");
    public static final Enchantment FORTUNE = register("fortune");
    public static final Enchantment POWER = register("power");
    public static final Enchantment PUNCH = register("punch");
    public static final Enchantment INFINITY = register("infinity");
    public static final Enchantment MENDING = register("mending");
    public static final Enchantment DENSITY = register("density");
    public static final Enchantment BREACH = register("breach");

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) {
        this.key = key;
    }

    private static Enchantment register(String key) {
        Enchantment enchantment = new Enchantment(NamespacedKey.minecraft(key));
        ALL.add(enchantment);
        return enchantment;
    }

    public static Enchantment[] values() {
        return ALL.toArray(new Enchantment[0]);
    }

    public NamespacedKey getKey() {
        return key;
    }

    public String getName() {
        // This gives the upper-cased key, such as SHARPNESS, while the server gives legacy names
        // for many, such as DAMAGE_ALL.
        return key.getKey().toUpperCase(Locale.ROOT);
    }
}
