// Stand-in for the Paper server API: a workstation about to show its result.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PrepareInventoryResultEvent extends Event {
    private ItemStack result;

    public PrepareInventoryResultEvent(ItemStack result) {
        this.result = result;
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
