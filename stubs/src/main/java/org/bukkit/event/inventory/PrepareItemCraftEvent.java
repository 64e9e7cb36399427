// Stand-in for the Paper server API: a crafting grid about to show its result.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

public class PrepareItemCraftEvent extends Event {
    private final InventoryView view;

    public PrepareItemCraftEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() {
        return view;
    }

    public CraftingInventory getInventory() {
        return (CraftingInventory) view.getTopInventory();
    }
}
