// Stand-in for the Paper server API: a projectile kind.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public class Snowball extends Projectile {
    public Snowball(ProjectileSource shooter) {
        super(shooter);
    }
}
