// Stand-in for the Paper server API: an entity about to shoot a bow.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class EntityShootBowEvent extends EntityEvent implements Cancellable {
    private final ItemStack bow;

    public EntityShootBowEvent(Entity entity, ItemStack bow) {
        super(entity);
        this.bow = bow;
    }

    public ItemStack getBow() {
        return bow;
    }
}
