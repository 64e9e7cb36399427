// Stand-in for the Paper server API: the hand used.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
