// Stand-in (stubs/) for Minecraft's Direction: only the members the mod calls; see README.md.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, "down"),
    UP(0, 1, 0, "up"),
    NORTH(0, 0, -1, "north"),
    SOUTH(0, 0, 1, "south"),
    WEST(-1, 0, 0, "west"),
    EAST(1, 0, 0, "east");

    private final Vec3i normal;
    private final String name;

    Direction(int x, int y, int z, String name) {
        this.normal = new Vec3i(x, y, z);
        this.name = name;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public String getName() {
        return name;
    }

    /** The direction closest to the vector. */
    public static Direction getNearest(double x, double y, double z) {
        // A zero vector gives DOWN here, since 0 beats -MAX_VALUE; the game starts at
        // Float.MIN_VALUE and returns NORTH.
        Direction best = NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public enum Axis {
        X, Y, Z
    }
}
