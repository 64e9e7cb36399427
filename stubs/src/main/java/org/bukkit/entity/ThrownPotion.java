// Stand-in for the Paper server API: a projectile kind.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public class ThrownPotion extends Projectile {
    public ThrownPotion(ProjectileSource shooter) {
        super(shooter);
    }
}
