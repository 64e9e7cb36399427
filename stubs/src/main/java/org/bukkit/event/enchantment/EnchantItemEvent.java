// Stand-in for the Paper server API: an item about to be enchanted at a table.
package org.bukkit.event.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EnchantItemEvent extends Event implements Cancellable {
    private final Player enchanter;
    private final Map<Enchantment, Integer> enchantsToAdd;

    public EnchantItemEvent(Player enchanter, Map<Enchantment, Integer> enchantsToAdd) {
        this.enchanter = enchanter;
        this.enchantsToAdd = new LinkedHashMap<>(enchantsToAdd);
    }

    public Player getEnchanter() {
        return enchanter;
    }

    /**
     * The live map: what listeners remove is not applied.
     */
    public Map<Enchantment, Integer> getEnchantsToAdd() {
        return enchantsToAdd;
    }
}
