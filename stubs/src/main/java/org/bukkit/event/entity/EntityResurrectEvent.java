// Stand-in for the Paper server API: an entity about to be saved from death by a totem.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityResurrectEvent extends EntityEvent implements Cancellable {
    public EntityResurrectEvent(Entity entity) {
        super(entity);
    }
}
