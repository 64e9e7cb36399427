// Stand-in for the Paper server API: one offer of an enchanting table.
package org.bukkit.enchantments;

public class EnchantmentOffer {
    private final Enchantment enchantment;
    private int enchantmentLevel;

    public EnchantmentOffer(Enchantment enchantment, int enchantmentLevel) {
        this.enchantment = enchantment;
        this.enchantmentLevel = enchantmentLevel;
    }

    public Enchantment getEnchantment() {
        return enchantment;
    }

    public int getEnchantmentLevel() {
        return enchantmentLevel;
    }

    public void setEnchantmentLevel(int level) {
        this.enchantmentLevel = level;
    }
}
