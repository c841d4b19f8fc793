// Stand-in (stubs/) for Minecraft's Direction: only the members the mod calls; see README.md.
package net.minecraft.core;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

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

    public Vec3i getNormal() {
        return normal;
    }

    public String getName() {
        return name;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public Axis getAxis() {
        return normal.getX() != 0 ? Axis.X : normal.getY() != 0 ? Axis.Y : Axis.Z;
    }

    /** The direction closest to the vector. */
    public static Direction getNearest(double x, double y, double z) {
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

    public static Direction getNearest(Vec3 v) {
        return getNearest(v.x, v.y, v.z);
    }

    public static Direction getRandom(RandomSource random) {
        return values()[random.nextInt(6)];
    }

    public enum Axis {
        X, Y, Z
    }

    public enum Plane {
        HORIZONTAL, VERTICAL
    }
}
