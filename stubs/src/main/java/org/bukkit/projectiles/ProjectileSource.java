// Stand-in for the Paper server API: whatever can shoot a projectile.
package org.bukkit.projectiles;

/**
 * No launchProjectile, unlike Bukkit.
 */
public interface ProjectileSource {
}
