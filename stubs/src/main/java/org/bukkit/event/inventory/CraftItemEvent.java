// Stand-in for the Paper server API: a player taking the result of a crafting grid.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class CraftItemEvent extends InventoryClickEvent {
    public CraftItemEvent(InventoryView view) {
        // Always raw slot 0 and unshifted; on a server the player's click decides both.
        super(view, InventoryType.SlotType.RESULT, 0, false);
    }
}
