// Stand-in for the Paper server API: a crafting grid; slot 0 is the result, 1 to 4 the grid.
package org.bukkit.inventory;

public class CraftingInventory extends Inventory {
    public CraftingInventory() {
        super(null, 5, null);
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }
}
