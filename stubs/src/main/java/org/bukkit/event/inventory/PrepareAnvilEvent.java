// Stand-in for the Paper server API: an anvil about to show its result.
package org.bukkit.event.inventory;

import org.bukkit.inventory.ItemStack;

public class PrepareAnvilEvent extends PrepareInventoryResultEvent {
    public PrepareAnvilEvent(ItemStack result) {
        super(result);
    }
}
