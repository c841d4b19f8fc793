// Stand-in (stubs/) for Minecraft's PoiManager: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.village.poi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/** A level's points of interest (beds, meeting points, job sites), each with its free tickets. */
public class PoiManager {
    private final Map<BlockPos, Record> records = new LinkedHashMap<>();

    private static final class Record {
        final Holder<PoiType> type;
        int freeTickets;

        Record(Holder<PoiType> type) {
            this.type = type;
            this.freeTickets = type.value().maxTickets();
        }

        boolean occupied() { return freeTickets < type.value().maxTickets(); }
    }

    public void add(BlockPos pos, Holder<PoiType> type) {
        // A second add at the same position replaces the record and refills its tickets here,
        // while the real manager keeps the existing record and logs a data mismatch.
        records.put(pos.immutable(), new Record(type));
    }

    public void remove(BlockPos pos) {
        // Removing a position with no record silently does nothing here, while the real manager
        // logs an error.
        records.remove(pos);
    }

    public boolean exists(BlockPos pos, Predicate<Holder<PoiType>> filter) {
        Record record = records.get(pos);
        return record != null && filter.test(record.type);
    }

    public Optional<Holder<PoiType>> getType(BlockPos pos) {
        Record record = records.get(pos);
        return record == null ? Optional.empty() : Optional.of(record.type);
    }

    /** Claims a ticket of the nearest matching point with one free within radius. */
    public Optional<BlockPos> take(Predicate<Holder<PoiType>> type, BiPredicate<Holder<PoiType>, BlockPos> where,
                                   BlockPos center, int radius) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (Map.Entry<BlockPos, Record> e : records.entrySet()) {
            Record r = e.getValue();
            double d = e.getKey().distSqr(center);
            if (r.freeTickets > 0 && d <= (double) radius * radius && type.test(r.type)
                    && where.test(r.type, e.getKey()) && d < bestDist) {
                best = e.getKey();
                bestDist = d;
            }
        }
        if (best != null) {
            records.get(best).freeTickets--;
        }
        return Optional.ofNullable(best);
    }

    /** Chebyshev distance, in 16-block sections, to the nearest occupied village point (MAX_VALUE if none). */
    public int sectionsToVillage(BlockPos pos) {
        int best = Integer.MAX_VALUE;
        for (Map.Entry<BlockPos, Record> e : records.entrySet()) {
            if (!e.getValue().occupied() || !e.getValue().type.value().village()) {
                continue;
            }
            BlockPos p = e.getKey();
            int d = Math.max(Math.abs((p.getX() >> 4) - (pos.getX() >> 4)),
                    Math.max(Math.abs((p.getY() >> 4) - (pos.getY() >> 4)), Math.abs((p.getZ() >> 4) - (pos.getZ() >> 4))));
            best = Math.min(best, d);
        }
        return best;
    }

    /** The occupied village points, for finding a village's centre. */
    public Optional<BlockPos> findClosestVillagePoint(BlockPos pos, int radius) {
        BlockPos best = null;
        double bestDist = (double) radius * radius;
        for (Map.Entry<BlockPos, Record> e : records.entrySet()) {
            double d = e.getKey().distSqr(pos);
            if (e.getValue().type.value().village() && d <= bestDist) {
                best = e.getKey();
                bestDist = d;
            }
        }
        return Optional.ofNullable(best);
    }
}
