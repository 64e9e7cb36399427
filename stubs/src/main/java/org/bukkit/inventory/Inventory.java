// Stand-in for the Paper server API: a fixed number of item slots. A stack of amount 0 counts as empty.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final Component title;
    /** addItem fills only the first storageSlots slots. */
    protected int storageSlots;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
        this.storageSlots = size;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return slots.length;
    }

    /**
     * Stand-in only: the title it was created with (on a server the view holds it).
     */
    public Component title() {
        return title;
    }

    public ItemStack getItem(int index) {
        if (slots[index] != null && slots[index].getAmount() < 1) slots[index] = null;
        return slots[index];
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    /**
     * The live stacks, in a new array: changing a stack changes the inventory.
     */
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int index = 0; index < slots.length; index++) contents[index] = getItem(index);
        return contents;
    }

    public void setContents(ItemStack[] items) {
        for (int index = 0; index < slots.length; index++) slots[index] = index < items.length ? items[index] : null;
    }

    /**
     * Each stack goes into the first empty storage slot; those that find none are returned by
     * their argument index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        // Only empty slots take a stack, whole; Paper first tops up matching partial stacks and
        // splits by maximum stack size.
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int argument = 0; argument < items.length; argument++) {
            int free = 0;
            while (free < storageSlots && getItem(free) != null) free++;
            if (free < storageSlots) slots[free] = items[argument];
            else leftover.put(argument, items[argument]);
        }
        return leftover;
    }

    public Iterator<ItemStack> iterator() {
        return Arrays.asList(getContents()).iterator();
    }

    /**
     * Removes every slot holding this very stack.
     */
    public void remove(ItemStack item) {
        for (int index = 0; index < slots.length; index++) {
            if (slots[index] == item) slots[index] = null;
        }
    }

    public List<HumanEntity> getViewers() {
        return Bukkit.getOnlinePlayers().stream().filter(player -> player.getOpenInventory().getTopInventory() == this).map(HumanEntity.class::cast).toList();
    }
}
