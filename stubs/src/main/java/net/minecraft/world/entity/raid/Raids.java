// Stand-in (stubs/) for Minecraft's Raids: only the members the mod calls; see README.md.
package net.minecraft.world.entity.raid;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.jetbrains.annotations.Nullable;

/** The raids of one level, by id; a stopped raid is dropped. */
public class Raids {
    private final ServerLevel level;
    private final Map<Integer, Raid> raidMap = new LinkedHashMap<>();
    private int nextAvailableId = 1;

    public Raids(ServerLevel level) {
        this.level = level;
    }

    @Nullable
    public Raid get(int id) { return raidMap.get(id); }

    public void tick() {
        for (Raid raid : raidMap.values().toArray(new Raid[0])) {
            raid.tick();
            if (raid.isStopped()) {
                raidMap.remove(raid.getId());
            }
        }
    }

    /** Starts a raid on the village point nearest to pos (or pos itself), or returns the raid already there. */
    public Raid createOrExtendRaid(BlockPos pos) {
        Raid existing = getNearbyRaid(pos, 9216);
        if (existing != null) {
            return existing;
        }
        BlockPos center = level.getPoiManager().findClosestVillagePoint(pos, 64).orElse(pos);
        Raid raid = new Raid(nextAvailableId++, level, center);
        raidMap.put(raid.getId(), raid);
        return raid;
    }

    @Nullable
    public Raid getNearbyRaid(BlockPos pos, int maxDistSqr) {
        Raid best = null;
        double bestDist = maxDistSqr;
        for (Raid raid : raidMap.values()) {
            double d = raid.getCenter().distSqr(pos);
            if (raid.isActive() && d < bestDist) {
                best = raid;
                bestDist = d;
            }
        }
        return best;
    }
}
