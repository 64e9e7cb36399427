// Stand-in for the Paper server API: the stacks a bundle holds.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class BundleMeta extends ItemMeta {
    private final List<ItemStack> items = new ArrayList<>();

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public List<ItemStack> getItems() {
        return List.copyOf(items);
    }

    public void setItems(List<ItemStack> newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
    }

    /**
     * The copy holds copies of the stacks.
     */
    @Override
    public BundleMeta clone() {
        BundleMeta copy = copyInto(new BundleMeta());
        items.forEach(item -> copy.items.add(item.clone()));
        return copy;
    }
}
