// Stand-in for the Paper server API: a thrown or shot entity and who launched it.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private final ProjectileSource shooter;

    public Projectile(ProjectileSource shooter) {
        super(null);
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() {
        return shooter;
    }
}
