// Stand-in for the Paper server API: a flat world whose surface columns can be changed (no terrain generation).
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;

public class World {
    /** Every column's surface block lies at this height, grass unless changed. */
    public static final int SURFACE_Y = 64;

    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final Environment environment;
    private final WorldBorder worldBorder = new WorldBorder(this);
    private final Map<Long, Material> surfaces = new HashMap<>();
    private boolean pvp = true;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public boolean getPVP() {
        return pvp;
    }

    public void setPVP(boolean pvp) {
        this.pvp = pvp;
    }

    /**
     * Always 64 in this stub, even where fillSurface laid air; Paper gives the real highest
     * non-air block.
     */
    public int getHighestBlockYAt(int x, int z) {
        return SURFACE_Y;
    }

    public Block getBlockAt(int x, int y, int z) {
        if (y > SURFACE_Y) return new Block(Material.AIR);
        return new Block(y == SURFACE_Y ? surfaces.getOrDefault(column(x, z), Material.GRASS_BLOCK) : Material.STONE);
    }

    /**
     * Stand-in only: sets the surface block of every column from (fromX, fromZ) to (toX, toZ).
     */
    public void fillSurface(int fromX, int fromZ, int toX, int toZ, Material type) {
        for (int x = Math.min(fromX, toX); x <= Math.max(fromX, toX); x++) {
            for (int z = Math.min(fromZ, toZ); z <= Math.max(fromZ, toZ); z++) surfaces.put(column(x, z), type);
        }
    }

    private static long column(int x, int z) {
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }
}
