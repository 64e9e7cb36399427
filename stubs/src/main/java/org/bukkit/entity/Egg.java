// Stand-in for the Paper server API: a projectile kind.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public class Egg extends Projectile {
    public Egg(ProjectileSource shooter) {
        super(shooter);
    }
}
