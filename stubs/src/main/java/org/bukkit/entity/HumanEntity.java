// Stand-in for the Paper server API: an entity with an inventory and an open inventory view.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class HumanEntity extends Entity {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final CraftingInventory crafting = new CraftingInventory();
    private InventoryView view = new InventoryView(this, crafting);

    public HumanEntity(String name, Location location) {
        super(location);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * With no menu open, the view's top is the entity's own crafting grid.
     */
    public InventoryView getOpenInventory() {
        return view;
    }

    /**
     * Prints the menu's title and every slot holding a named item, with its lore.
     */
    public InventoryView openInventory(Inventory top) {
        // No InventoryOpenEvent is fired here; in Paper a cancelled open returns null and keeps
        // the old view.
        view = new InventoryView(this, top);
        Bukkit.getServer().print("-> " + name + " (menu): " + Server.plain(top.title()));
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (meta == null || Server.plain(meta.displayName()).isBlank()) continue;
            List<String> lines = new ArrayList<>();
            lines.add(Server.plain(meta.displayName()));
            if (meta.lore() != null) meta.lore().forEach(line -> lines.add(Server.plain(line)));
            Bukkit.getServer().print("     [" + slot + "] " + String.join(" / ", lines));
        }
        return view;
    }

    public void closeInventory() {
        if (view.getTopInventory() != crafting) Bukkit.getServer().print("-> " + name + " (menu closed)");
        view = new InventoryView(this, crafting);
    }
}
