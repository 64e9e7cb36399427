/*
 * Tags a custom inventory with a string id so click handlers can tell which menu is open.
 */
package pl.zalrora.smpessentials.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class GuiHolder implements InventoryHolder {
    private final String id;

    public GuiHolder(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    @Override
    public Inventory getInventory() {
        return null;
    }
}
