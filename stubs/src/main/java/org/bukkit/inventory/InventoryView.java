// Stand-in for the Paper server API: what a player sees; raw slots count the top inventory first, then the
// player's 36 main slots.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;

    public InventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    /**
     * Null for a raw slot outside the view.
     */
    public ItemStack getItem(int rawSlot) {
        if (rawSlot < 0) return null;
        if (rawSlot < top.getSize()) return top.getItem(rawSlot);
        // Player slots in index order here, unlike Paper, where raw slots reach the hotbar last.
        return rawSlot - top.getSize() < 36 ? player.getInventory().getItem(rawSlot - top.getSize()) : null;
    }

    public void setItem(int rawSlot, ItemStack item) {
        if (rawSlot >= 0 && rawSlot < top.getSize()) top.setItem(rawSlot, item);
        else if (rawSlot >= 0 && rawSlot - top.getSize() < 36) player.getInventory().setItem(rawSlot - top.getSize(), item);
    }
}
