// Stand-in for the Paper server API: an entity with a location and passengers (no movement or AI).
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final List<Entity> passengers = new ArrayList<>();
    protected Location location;

    public Entity(Location location) {
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location == null ? null : location.getWorld();
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public boolean addPassenger(Entity passenger) {
        return passengers.add(passenger);
    }
}
