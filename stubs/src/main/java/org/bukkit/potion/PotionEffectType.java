// Stand-in for the Paper server API: kinds of potion effect.
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType POISON = new PotionEffectType();

    private PotionEffectType() {
    }
}
