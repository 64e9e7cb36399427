// Stand-in for the Paper server API: a projectile kind.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public class SpectralArrow extends AbstractArrow {
    public SpectralArrow(ProjectileSource shooter) {
        super(shooter);
    }
}
