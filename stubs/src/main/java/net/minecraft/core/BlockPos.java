// Stand-in (stubs/) for Minecraft's BlockPos: only the members the mod calls; see README.md.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i pos) {
        this(pos.getX(), pos.getY(), pos.getZ());
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(Vec3 pos) {
        return containing(pos.x, pos.y, pos.z);
    }

    public static long asLong(int x, int y, int z) {
        long mask = (1L << XZ_BITS) - 1;
        return (x & mask) << (XZ_BITS + Y_BITS) | (z & mask) << Y_BITS | (y & ((1L << Y_BITS) - 1));
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed << 0 >> (XZ_BITS + Y_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        int z = (int) (packed << XZ_BITS >> (XZ_BITS + Y_BITS));
        return new BlockPos(x, y, z);
    }

    public Vec3 getCenter() {
        return new Vec3(getX() + 0.5, getY() + 0.5, getZ() + 0.5);
    }

    public Vec3 getBottomCenter() {
        return new Vec3(getX() + 0.5, getY(), getZ() + 0.5);
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(Vec3i v) {
        return offset(v.getX(), v.getY(), v.getZ());
    }

    public BlockPos subtract(Vec3i v) {
        return offset(-v.getX(), -v.getY(), -v.getZ());
    }

    /**
     * Always a new BlockPos here, even for a scale of 1 or 0; the game returns this for 1 and ZERO
     * for 0, so only identity differs, not equals.
     */
    public BlockPos multiply(int scale) {
        return new BlockPos(getX() * scale, getY() * scale, getZ() * scale);
    }

    public BlockPos above() {
        return relative(Direction.UP, 1);
    }

    public BlockPos above(int n) {
        return relative(Direction.UP, n);
    }

    public BlockPos below() {
        return relative(Direction.DOWN, 1);
    }

    public BlockPos below(int n) {
        return relative(Direction.DOWN, n);
    }

    public BlockPos north() {
        return relative(Direction.NORTH, 1);
    }

    public BlockPos south() {
        return relative(Direction.SOUTH, 1);
    }

    public BlockPos east() {
        return relative(Direction.EAST, 1);
    }

    public BlockPos west() {
        return relative(Direction.WEST, 1);
    }

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos relative(Direction direction, int n) {
        return offset(direction.getStepX() * n, direction.getStepY() * n, direction.getStepZ() * n);
    }

    public BlockPos immutable() {
        return this;
    }

    public MutableBlockPos mutable() {
        return new MutableBlockPos(getX(), getY(), getZ());
    }

    /** Every position in the box between the two corners, x fastest, then y, then z; one mutable cursor. */
    public static Iterable<BlockPos> betweenClosed(int x1, int y1, int z1, int x2, int y2, int z2) {
        // Each axis is ordered here, so the corners may come in any order; the game's int version
        // takes the first three ints as the minimum corner and sizes the box as x2 - x1 + 1, so
        // reversed corners there do not give the same box.
        int minX = Math.min(x1, x2);
        int minY = Math.min(y1, y2);
        int minZ = Math.min(z1, z2);
        int sizeX = Math.abs(x2 - x1) + 1;
        int sizeY = Math.abs(y2 - y1) + 1;
        int sizeZ = Math.abs(z2 - z1) + 1;
        long total = (long) sizeX * sizeY * sizeZ;
        return () -> new Iterator<>() {
            private final MutableBlockPos cursor = new MutableBlockPos();
            private long index;

            @Override
            public boolean hasNext() {
                return index < total;
            }

            @Override
            public BlockPos next() {
                if (index >= total) throw new NoSuchElementException();
                int x = (int) (index % sizeX);
                long rest = index / sizeX;
                int y = (int) (rest % sizeY);
                int z = (int) (rest / sizeY);
                index++;
                return cursor.set(minX + x, minY + y, minZ + z);
            }
        };
    }

    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return betweenClosed(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ());
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos(double x, double y, double z) {
            this(Mth.floor(x), Mth.floor(y), Mth.floor(z));
        }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos set(double x, double y, double z) {
            return set(Mth.floor(x), Mth.floor(y), Mth.floor(z));
        }

        public MutableBlockPos set(Vec3i pos) {
            return set(pos.getX(), pos.getY(), pos.getZ());
        }

        public MutableBlockPos move(Direction direction) {
            return move(direction, 1);
        }

        public MutableBlockPos move(Direction direction, int n) {
            return set(x + direction.getStepX() * n, y + direction.getStepY() * n, z + direction.getStepZ() * n);
        }

        public MutableBlockPos move(int dx, int dy, int dz) {
            return set(x + dx, y + dy, z + dz);
        }

        public MutableBlockPos setY(int y) {
            this.y = y;
            return this;
        }

        @Override
        public BlockPos offset(int dx, int dy, int dz) {
            return new BlockPos(x + dx, y + dy, z + dz);
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(this);
        }
    }
}
