// Stand-in for the Paper server API: a block state that holds an inventory, such as a shulker box.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Container extends BlockState {
    private final Inventory inventory;

    public Container(int size) {
        this.inventory = new Inventory(null, size, null);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * The copy holds copies of the stacks.
     */
    @Override
    public Container copy() {
        Container copy = new Container(inventory.getSize());
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) copy.inventory.setItem(slot, contents[slot].clone());
        }
        return copy;
    }
}
