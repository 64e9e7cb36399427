/*
 * Counts, removes and changes items that match a predicate, both in an inventory and inside items
 * that hold other items: bundle contents and container block states stored in item meta, such as a
 * shulker box item. The public methods walk the inventory's contents array. The private helpers
 * recurse into each item's meta, then write the changed bundle list or block state back into the
 * meta and the meta back into the item, because getItemMeta returns a copy. After edits, changed
 * inventories are written back with setContents.
 */
package pl.zalrora.smpessentials.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;

public final class InventoryItemScanner {
    private InventoryItemScanner() {
    }

    public static int count(Inventory inventory, Predicate<ItemStack> predicate) {
        int total = 0;
        for (ItemStack item : inventory.getContents()) total += count(item, predicate);
        return total;
    }

    /**
     * A matching item still has its contents counted. For example, a matching shulker box holding
     * two matching stacks of 10 counts as 1 + 20 = 21.
     */
    public static int count(ItemStack item, Predicate<ItemStack> predicate) {
        if (ItemUtil.isAir(item)) return 0;

        int total = predicate.test(item) ? item.getAmount() : 0;
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof BundleMeta bundleMeta && bundleMeta.hasItems()) {
            for (ItemStack nested : bundleMeta.getItems()) {
                total += count(nested, predicate);
            }
        }
        if (meta instanceof BlockStateMeta blockStateMeta && blockStateMeta.hasBlockState()) {
            BlockState blockState = blockStateMeta.getBlockState();
            if (blockState instanceof Container container) {
                for (ItemStack nested : container.getInventory().getContents()) {
                    total += count(nested, predicate);
                }
            }
        }
        return total;
    }

    /**
     * A matching item is removed whole, together with anything inside it. A non-matching item is
     * cleaned recursively and stays in place.
     */
    public static boolean removeMatching(Inventory inventory, Predicate<ItemStack> predicate) {
        boolean changed = false;
        ItemStack[] contents = inventory.getContents();
        for (int index = 0; index < contents.length; index++) {
            ItemStack item = contents[index];
            if (ItemUtil.isAir(item)) continue;

            if (predicate.test(item)) {
                contents[index] = null;
                changed = true;
            } else {
                changed |= cleanNested(item, predicate);
            }
        }
        if (changed) inventory.setContents(contents);
        return changed;
    }

    /**
     * Returns how many items were actually removed, which can be less than the amount requested.
     * Top-level stacks are used in slot order. For example, a request for 10 across stacks of 4
     * and 64 empties the first slot, leaves 58 in the second and returns 10.
     */
    public static int removeAmount(Inventory inventory, Predicate<ItemStack> predicate, int amount) {
        if (amount <= 0) return 0;

        int remaining = amount;
        ItemStack[] contents = inventory.getContents();
        for (int index = 0; index < contents.length && remaining > 0; index++) {
            ItemStack item = contents[index];
            if (ItemUtil.isAir(item)) continue;

            if (predicate.test(item)) {
                int remove = Math.min(remaining, item.getAmount());
                item.setAmount(item.getAmount() - remove);
                remaining -= remove;
                if (item.getAmount() <= 0) contents[index] = null;
            } else {
                // A non-matching item can still supply matches from its nested contents, up to the
                // count that is still needed.
                remaining -= removeNestedAmount(item, predicate, remaining);
            }
        }
        inventory.setContents(contents);
        return amount - remaining;
    }

    /**
     * The mutator changes items in place and returns true if it changed one. It runs on each item
     * and then on that item's nested contents.
     */
    public static boolean apply(Inventory inventory, Predicate<ItemStack> mutator) {
        boolean changed = false;
        ItemStack[] contents = inventory.getContents();
        for (ItemStack item : contents) {
            if (ItemUtil.isAir(item)) continue;

            changed |= mutator.test(item);
            changed |= applyNested(item, mutator);
        }
        // The contents array holds the same stacks the mutator changed, so writing it back saves
        // those edits.
        if (changed) inventory.setContents(contents);
        return changed;
    }

    private static boolean cleanNested(ItemStack item, Predicate<ItemStack> predicate) {
        ItemMeta meta = item.getItemMeta();
        boolean changed = false;
        if (meta instanceof BundleMeta bundleMeta && bundleMeta.hasItems()) {
            // The bundle list is rebuilt without air and without matching items. Items that are
            // kept are cleaned recursively first.
            List<ItemStack> cleaned = new ArrayList<>();
            for (ItemStack nested : bundleMeta.getItems()) {
                if (ItemUtil.isAir(nested) || predicate.test(nested)) {
                    changed = true;
                    continue;
                }
                changed |= cleanNested(nested, predicate);
                cleaned.add(nested);
            }
            if (changed) {
                bundleMeta.setItems(cleaned);
                item.setItemMeta(bundleMeta);
            }
        }

        // The meta is read again because the bundle step may already have replaced the item's
        // meta.
        meta = item.getItemMeta();
        if (meta instanceof BlockStateMeta blockStateMeta && blockStateMeta.hasBlockState()) {
            BlockState blockState = blockStateMeta.getBlockState();
            if (blockState instanceof Container container) {
                changed |= removeMatching(container.getInventory(), predicate);
                // changed can already be true from the bundle step, and in that case the block
                // state is written back as well.
                if (changed) {
                    blockStateMeta.setBlockState(blockState);
                    item.setItemMeta(blockStateMeta);
                }
            }
        }
        return changed;
    }

    private static int removeNestedAmount(ItemStack item, Predicate<ItemStack> predicate, int amount) {
        if (amount <= 0) return 0;

        int removed = 0;
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof BundleMeta bundleMeta && bundleMeta.hasItems()) {
            List<ItemStack> cleaned = new ArrayList<>();
            for (ItemStack nested : bundleMeta.getItems()) {
                // Once the requested amount is reached, the remaining bundle entries are kept
                // unchanged.
                if (removed >= amount) {
                    cleaned.add(nested);
                    continue;
                }
                if (ItemUtil.isAir(nested)) continue;

                if (predicate.test(nested)) {
                    int remove = Math.min(amount - removed, nested.getAmount());
                    nested.setAmount(nested.getAmount() - remove);
                    removed += remove;
                    // A partly used stack stays in the bundle with its reduced amount. A stack
                    // used up completely is left out.
                    if (nested.getAmount() > 0) cleaned.add(nested);
                } else {
                    removed += removeNestedAmount(nested, predicate, amount - removed);
                    cleaned.add(nested);
                }
            }
            bundleMeta.setItems(cleaned);
            item.setItemMeta(bundleMeta);
        }

        meta = item.getItemMeta();
        // Container contents are searched only if the bundle step did not already remove enough.
        if (removed < amount && meta instanceof BlockStateMeta blockStateMeta && blockStateMeta.hasBlockState()) {
            BlockState blockState = blockStateMeta.getBlockState();
            if (blockState instanceof Container container) {
                removed += removeAmount(container.getInventory(), predicate, amount - removed);
                blockStateMeta.setBlockState(blockState);
                item.setItemMeta(blockStateMeta);
            }
        }
        return removed;
    }

    private static boolean applyNested(ItemStack item, Predicate<ItemStack> mutator) {
        boolean changed = false;
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof BundleMeta bundleMeta && bundleMeta.hasItems()) {
            // The items are changed in a copied list, which is then stored back into the bundle
            // meta.
            List<ItemStack> items = new ArrayList<>(bundleMeta.getItems());
            for (ItemStack nested : items) {
                if (ItemUtil.isAir(nested)) continue;
                changed |= mutator.test(nested);
                changed |= applyNested(nested, mutator);
            }
            if (changed) {
                bundleMeta.setItems(items);
                item.setItemMeta(bundleMeta);
            }
        }

        meta = item.getItemMeta();
        if (meta instanceof BlockStateMeta blockStateMeta && blockStateMeta.hasBlockState()) {
            BlockState blockState = blockStateMeta.getBlockState();
            if (blockState instanceof Container container) {
                changed |= apply(container.getInventory(), mutator);
                if (changed) {
                    blockStateMeta.setBlockState(blockState);
                    item.setItemMeta(blockStateMeta);
                }
            }
        }
        return changed;
    }
}
