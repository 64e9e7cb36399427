package pl.zalrora.smpessentials.smp;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Finds a spawn point whose surroundings are dry land, searching outward from the preferred point.
 */
public class SafeSpawnFinder {

    /**
     * Candidates lie on square rings around (x, z), nearest ring first, spaced clearRadius apart;
     * a candidate is safe when no surface block within clearRadius of it is lava, or water unless
     * allowWater. Without a safe candidate within radius, the preferred point itself is used.
     */
    public Location find(World world, int x, int z, int radius, boolean allowWater, int clearRadius) {
        // The step is at least 1, so a clearRadius of 0 or less still moves outward instead of
        // looping forever on distance 0.
        int step = Math.max(1, clearRadius);
        // Rings are spaced by the step, so the last ring is the largest multiple of step not over
        // radius: radius 10 with step 4 tries rings 0, 4 and 8.
        for (int distance = 0; distance <= radius; distance += step) {
            for (int dx = -distance; dx <= distance; dx += step) {
                for (int dz = -distance; dz <= distance; dz += step) {
                    // Only points on the ring's edge are tried, because inner points belong to
                    // earlier rings. With step 2 and distance 4 this keeps 16 of the 25 grid
                    // points.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != distance) continue;
                    if (safe(world, x + dx, z + dz, allowWater, clearRadius)) return standing(world, x + dx, z + dz);
                }
            }
        }
        // This fallback is not checked, so the returned point may still stand next to lava or
        // water.
        return standing(world, x, z);
    }

    private boolean safe(World world, int centerX, int centerZ, boolean allowWater, int clearRadius) {
        for (int x = centerX - clearRadius; x <= centerX + clearRadius; x++) {
            for (int z = centerZ - clearRadius; z <= centerZ + clearRadius; z++) {
                // Each candidate reads (2 * clearRadius + 1) squared columns, 49 for clearRadius
                // 3. Only the topmost block of each column is tested.
                Material surface = world.getBlockAt(x, world.getHighestBlockYAt(x, z), z).getType();
                if (surface == Material.LAVA || (surface == Material.WATER && !allowWater)) return false;
            }
        }
        // With a negative clearRadius no column is read, so every candidate counts as safe.
        return true;
    }

    /**
     * The centre of the block, one above the surface.
     */
    private Location standing(World world, int x, int z) {
        return new Location(world, x + 0.5, world.getHighestBlockYAt(x, z) + 1, z + 0.5);
    }
}
