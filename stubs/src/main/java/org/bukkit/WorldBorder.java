// Stand-in for the Paper server API: a world border whose size moves linearly as the server ticks.
package org.bukkit;

public class WorldBorder {
    private final World world;
    private double centerX;
    private double centerZ;
    private double size = 59999968;
    private double from;
    private double target;
    private long moveTicks;
    private long elapsedTicks;
    private int warningDistance = 5;
    private double damageBuffer = 5;
    private double damageAmount = 0.2;

    public WorldBorder(World world) {
        this.world = world;
    }

    public Location getCenter() {
        return new Location(world, centerX, 0, centerZ);
    }

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public double getSize() {
        return moveTicks == 0 ? size : from + (target - from) * elapsedTicks / moveTicks;
    }

    /**
     * At once; a move in progress ends where it is replaced.
     */
    public void setSize(double newSize) {
        // No range check here; Paper throws IllegalArgumentException for a size below 1 or above
        // the maximum.
        size = newSize;
        moveTicks = 0;
    }

    /**
     * From the size now to newSize over seconds x 20 ticks.
     */
    public void setSize(double newSize, long seconds) {
        if (seconds <= 0) {
            setSize(newSize);
            return;
        }
        from = getSize();
        target = newSize;
        moveTicks = seconds * 20;
        elapsedTicks = 0;
    }

    /**
     * Stand-in only: the server moves the border one tick.
     */
    public void tick() {
        if (moveTicks > 0 && ++elapsedTicks >= moveTicks) setSize(target);
    }

    public int getWarningDistance() {
        return warningDistance;
    }

    public void setWarningDistance(int distance) {
        warningDistance = distance;
    }

    public double getDamageBuffer() {
        return damageBuffer;
    }

    public void setDamageBuffer(double blocks) {
        damageBuffer = blocks;
    }

    public double getDamageAmount() {
        return damageAmount;
    }

    public void setDamageAmount(double damage) {
        damageAmount = damage;
    }
}
