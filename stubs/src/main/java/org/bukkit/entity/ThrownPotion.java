// Stand-in for the Paper server API: a projectile kind, thrown from a splash or lingering potion.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

public class ThrownPotion extends Projectile {
    private final ItemStack item;

    public ThrownPotion(ProjectileSource shooter, ItemStack item) {
        super(shooter);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }
}
