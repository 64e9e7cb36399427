// Stand-in for the Paper server API: a projectile kind.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public class Trident extends AbstractArrow {
    public Trident(ProjectileSource shooter) {
        super(shooter);
    }
}
