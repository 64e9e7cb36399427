// Stand-in for the Paper server API: a player's 36 main slots, then boots, leggings, chestplate, helmet (36-39)
// and the off hand (40).
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(null, 41, null);
        storageSlots = 36;
    }
}
