// Stand-in (stubs/) for Minecraft's Raid: only the members the mod calls; see README.md.
package net.minecraft.world.entity.raid;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * A raid on a village centre: it spawns its waves of pillagers around the centre one after another,
 * is won when the last wave is dead, and stops 600 ticks after it is over (or after 48000 ticks).
 */
public class Raid {
    /**
     * Each wave here is three pillagers on a 24-block ring round the centre, whereas the game
     * mixes raider types in counts set by difficulty and wave number.
     */
    private static final int WAVE_SIZE = 3;

    private final int id;
    private final ServerLevel level;
    private BlockPos center;
    private final Set<Raider> raiders = new LinkedHashSet<>();
    private boolean started;
    private boolean active;
    private long ticksActive;
    private int groupsSpawned;
    private int numGroups = 1;
    private int postRaidTicks;
    private Status status = Status.ONGOING;

    public Raid(int id, ServerLevel level, BlockPos center) {
        this.id = id;
        this.level = level;
        this.center = center;
        this.active = true;
        // As many waves as the game sends at the level's difficulty: 3 on easy, 5 on normal, 7 on hard.
        this.numGroups = switch (level.getDifficulty()) {
            case EASY -> 3;
            case NORMAL -> 5;
            case HARD -> 7;
            default -> 1;
        };
    }

    public Raid(ServerLevel level, CompoundTag tag) {
        this.level = level;
        this.id = tag.getInt("Id");
        this.started = tag.getBoolean("Started");
        this.active = tag.getBoolean("Active");
        this.ticksActive = tag.getLong("TicksActive");
        this.groupsSpawned = tag.getInt("GroupsSpawned");
        this.numGroups = tag.getInt("NumGroups");
        this.postRaidTicks = tag.getInt("PostRaidTicks");
        this.status = Status.byName(tag.getString("Status"));
        this.center = new BlockPos(tag.getInt("CX"), tag.getInt("CY"), tag.getInt("CZ"));
    }

    public CompoundTag save(CompoundTag tag) {
        tag.putInt("Id", id);
        tag.putBoolean("Started", started);
        tag.putBoolean("Active", active);
        tag.putLong("TicksActive", ticksActive);
        tag.putInt("GroupsSpawned", groupsSpawned);
        tag.putInt("NumGroups", numGroups);
        tag.putInt("PostRaidTicks", postRaidTicks);
        tag.putString("Status", status.getName());
        tag.putInt("CX", center.getX());
        tag.putInt("CY", center.getY());
        tag.putInt("CZ", center.getZ());
        return tag;
    }

    public int getId() { return id; }
    public ServerLevel getLevel() { return level; }
    public BlockPos getCenter() { return center; }
    public boolean isActive() { return active; }
    public boolean isOver() { return status == Status.VICTORY || status == Status.LOSS; }
    public boolean isVictory() { return status == Status.VICTORY; }
    public boolean isLoss() { return status == Status.LOSS; }
    public boolean isStopped() { return status == Status.STOPPED; }

    public void stop() {
        active = false;
        status = Status.STOPPED;
    }

    public void joinRaid(Raider raider) {
        raiders.add(raider);
        raider.setCurrentRaid(this);
    }

    public void tick() {
        if (isStopped()) {
            return;
        }
        if (isOver()) {
            if (++postRaidTicks >= 600) {
                stop();
            }
            return;
        }
        if (!active) {
            return;
        }
        if (++ticksActive >= 48000L) {
            stop();
            return;
        }
        raiders.removeIf(r -> !r.isAlive() || r.isRemoved());
        // The first wave spawns on the first tick, and each later wave on the tick the last one is
        // cleared; the game waits out a cooldown before each wave.
        if (!started || groupsSpawned < numGroups && raiders.isEmpty()) {
            spawnGroup();
            started = true;
        } else if (groupsSpawned >= numGroups && raiders.isEmpty()) {
            // Nothing here ever sets LOSS, so a raid ends only in victory or the 48000-tick
            // timeout; the game also loses a raid when its centre stops being a village.
            status = Status.VICTORY;
        }
    }

    private void spawnGroup() {
        groupsSpawned++;
        for (int i = 0; i < WAVE_SIZE; i++) {
            Entity entity = EntityType.PILLAGER.create(level);
            if (!(entity instanceof Raider raider)) {
                return;
            }
            double angle = Math.PI * 2.0 * i / WAVE_SIZE;
            raider.moveTo(center.getX() + 0.5 + Math.cos(angle) * 24.0, level.getHeight(
                    net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE,
                    center.getX() + (int) (Math.cos(angle) * 24.0), center.getZ() + (int) (Math.sin(angle) * 24.0)),
                    center.getZ() + 0.5 + Math.sin(angle) * 24.0, 0.0F, 0.0F);
            joinRaid(raider);
            level.addFreshEntity(raider);
        }
    }

    enum Status {
        ONGOING, VICTORY, LOSS, STOPPED;

        String getName() { return name().toLowerCase(Locale.ROOT); }

        static Status byName(String name) {
            for (Status s : values()) {
                if (s.getName().equalsIgnoreCase(name)) {
                    return s;
                }
            }
            return ONGOING;
        }
    }
}
