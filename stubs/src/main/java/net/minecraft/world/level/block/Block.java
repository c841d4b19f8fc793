// Stand-in (stubs/) for Minecraft's Block: only the members the mod calls; see README.md.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** A block kind: its hardness, friction and whether it is solid, has a block entity or holds water. */
public class Block {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    private static final Map<String, Block> BY_NAME = new HashMap<>();

    private final String name;
    private final float destroySpeed;
    private final float friction;
    private final boolean solid;
    private final boolean blockEntity;
    private final boolean water;
    private final BlockState defaultState;
    private final int id;

    public Block(String name, float destroySpeed, float friction, boolean solid, boolean blockEntity, boolean water) {
        this.name = name;
        this.destroySpeed = destroySpeed;
        this.friction = friction;
        this.solid = solid;
        this.blockEntity = blockEntity;
        this.water = water;
        this.defaultState = new BlockState(this);
        synchronized (BY_NAME) {
            this.id = BY_NAME.size();
            BY_NAME.put(name, this);
        }
    }

    public static int getId(BlockState state) {
        return state == null ? 0 : state.getBlock().id;
    }

    /** The block with this id ("minecraft:stone" or "stone"), if the stand-in has it. */
    @Nullable
    public static Block byName(String id) {
        Blocks.AIR.getName();
        return BY_NAME.get(id.startsWith("minecraft:") ? id.substring(10) : id);
    }

    public BlockState defaultBlockState() { return defaultState; }
    public String getName() { return name; }
    public float getFriction() { return friction; }
    public float defaultDestroyTime() { return destroySpeed; }
    public boolean isSolid() { return solid; }
    public boolean hasBlockEntity() { return blockEntity; }
    public boolean isWater() { return water; }

    @Override
    public String toString() { return "Block{minecraft:" + name + "}"; }
}
