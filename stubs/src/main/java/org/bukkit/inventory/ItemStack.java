// Stand-in for the Paper server API: a stack of items. Its enchantments live in its metadata, and
// getItemMeta hands out a copy that setItemMeta stores back.
package org.bukkit.inventory;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
        this.meta = newMeta(type);
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = getItemMeta();
        return copy;
    }

    /**
     * A copy.
     */
    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Map.of() : meta.getEnchants();
    }

    /**
     * Returns the level removed, 0 when it had none.
     */
    public int removeEnchantment(Enchantment enchantment) {
        int level = getEnchantments().getOrDefault(enchantment, 0);
        if (meta != null) meta.removeEnchant(enchantment);
        return level;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        meta.addEnchant(enchantment, level, true);
    }

    /**
     * A copy; null for air.
     */
    public ItemMeta getItemMeta() {
        return meta == null ? null : meta.clone();
    }

    /**
     * In this stub setItemMeta keeps a copy of any meta and always returns true. Bukkit returns
     * false when the meta does not fit the item's type.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? newMeta(type) : itemMeta.clone();
        return true;
    }

    private static ItemMeta newMeta(Material type) {
        return switch (type) {
            case AIR, CAVE_AIR, VOID_AIR -> null;
            case BUNDLE -> new BundleMeta();
            case SHULKER_BOX -> new BlockStateMeta(new Container(27));
            case ENCHANTED_BOOK -> new EnchantmentStorageMeta();
            default -> new ItemMeta();
        };
    }
}
