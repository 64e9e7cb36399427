// Stand-in for the Paper server API: an entity starting or stopping to glide.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityToggleGlideEvent extends EntityEvent implements Cancellable {
    private final boolean gliding;

    public EntityToggleGlideEvent(Entity entity, boolean gliding) {
        super(entity);
        this.gliding = gliding;
    }

    public boolean isGliding() {
        return gliding;
    }
}
