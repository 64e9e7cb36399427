// Stand-in for the Paper server API: a projectile kind.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public class EnderPearl extends Projectile {
    public EnderPearl(ProjectileSource shooter) {
        super(shooter);
    }
}
