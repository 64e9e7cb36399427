// Stand-in for the Paper server API: an item about to move between inventories, as hoppers move them.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class InventoryMoveItemEvent extends Event implements Cancellable {
    private final ItemStack item;

    public InventoryMoveItemEvent(ItemStack item) {
        this.item = item;
    }

    public ItemStack getItem() {
        // Returns the stack itself, unlike Paper, which hands out a copy.
        return item;
    }
}
