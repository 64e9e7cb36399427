// Stand-in for the Paper server API: a grindstone about to show its result.
package org.bukkit.event.inventory;

import org.bukkit.inventory.ItemStack;

public class PrepareGrindstoneEvent extends PrepareInventoryResultEvent {
    public PrepareGrindstoneEvent(ItemStack result) {
        super(result);
    }
}
