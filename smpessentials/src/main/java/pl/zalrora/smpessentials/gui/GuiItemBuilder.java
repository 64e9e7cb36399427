/*
 * Wraps one ItemStack. Each setter reads its meta, changes it, writes it back and returns the
 * builder for chaining. build hands back that same stack rather than a copy.
 */
package pl.zalrora.smpessentials.gui;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.zalrora.smpessentials.util.TextUtil;

/**
 * Builds menu icons. Names and lore lines are MiniMessage text.
 */
public final class GuiItemBuilder {
    private final ItemStack item;

    private GuiItemBuilder(Material material) {
        this.item = new ItemStack(material);
    }

    public static GuiItemBuilder of(Material material) {
        return new GuiItemBuilder(material);
    }

    public GuiItemBuilder name(String name) {
        ItemMeta meta = item.getItemMeta();
        meta.displayName(TextUtil.component(name));
        item.setItemMeta(meta);
        return this;
    }

    /**
     * Replaces the whole lore, so a second call keeps only its own lines.
     */
    public GuiItemBuilder lore(String... lines) {
        ItemMeta meta = item.getItemMeta();
        meta.lore(Arrays.stream(lines).map(TextUtil::component).toList());
        item.setItemMeta(meta);
        return this;
    }

    public ItemStack build() {
        return item;
    }
}
