// Stand-in for the Paper server API: a projectile kind.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public class AbstractArrow extends Projectile {
    public AbstractArrow(ProjectileSource shooter) {
        super(shooter);
    }
}
