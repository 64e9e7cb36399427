// Stand-in for the Paper server API: a click on a raw slot of an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final InventoryType.SlotType slotType;
    private final int rawSlot;
    private final boolean shiftClick;
    private int hotbarButton = -1;
    /**
     * Kept only in this event and null until set; on a server it reads the view's cursor.
     */
    private ItemStack cursor;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, boolean shiftClick) {
        this.view = view;
        this.slotType = slotType;
        this.rawSlot = rawSlot;
        this.shiftClick = shiftClick;
    }

    /**
     * A number key pressed over the raw slot: it swaps with hotbar slot hotbarButton (0-8).
     */
    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, int hotbarButton) {
        this(view, slotType, rawSlot, false);
        this.hotbarButton = hotbarButton;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }

    /**
     * The hotbar slot of a number key click, else -1.
     */
    public int getHotbarButton() {
        return hotbarButton;
    }

    public ItemStack getCurrentItem() {
        return view.getItem(rawSlot);
    }

    public void setCurrentItem(ItemStack item) {
        view.setItem(rawSlot, item);
    }

    /**
     * The stack held on the mouse cursor.
     */
    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack cursor) {
        this.cursor = cursor;
    }
}
