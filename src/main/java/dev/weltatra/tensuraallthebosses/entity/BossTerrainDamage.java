/*
 * Breaks blocks inside a sphere for boss attacks, but only when two game rules allow it. Each
 * Technique caps both the hardness of blocks it may break and how many blocks one destroy call may
 * break.
 */
package dev.weltatra.tensuraallthebosses.entity;

import dev.weltatra.tensuraallthebosses.registry.TBGameRules;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class BossTerrainDamage {
    /**
     * PURPLE is the only technique that takes blocks away silently instead of breaking them.
     */
    public enum Technique {
        BLUE(2.0F, 48), RED(3.0F, 96), MAX_BLUE(5.0F, 96), PURPLE(50.0F, 128);
        final float maxHardness;
        final int blockLimit;
        Technique(float maxHardness, int blockLimit) { this.maxHardness = maxHardness; this.blockLimit = blockLimit; }
    }

    private BossTerrainDamage() {}

    /**
     * Both the mod rule and vanilla mobGriefing must be true, and the level must be server-side.
     */
    public static boolean enabled(Level level) {
        return !level.isClientSide && level.getGameRules().getBoolean(TBGameRules.BOSS_BLOCK_DAMAGE)
                && level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
    }

    public static void destroy(Entity owner, Vec3 center, double radius, Technique technique) {
        if (!(owner.level() instanceof ServerLevel server) || !enabled(server)) return;
        int broken = 0;
        // Corners of the cube around the sphere; e.g. center (0.5, 64.5, 0.5) with radius 2 spans
        // (-2, 62, -2) to (2, 66, 2).
        BlockPos min = BlockPos.containing(center.subtract(radius, radius, radius));
        BlockPos max = BlockPos.containing(center.add(radius, radius, radius));
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            // Only blocks actually removed count toward the limit, so skipped positions never use
            // it up.
            if (broken >= technique.blockLimit) break;
            // Positions whose block center lies outside the sphere, in unloaded chunks or beyond
            // the world border are skipped.
            if (pos.getCenter().distanceToSqr(center) > radius * radius || !server.hasChunkAt(pos)
                    || !server.getWorldBorder().isWithinBounds(pos)) continue;
            BlockState state = server.getBlockState(pos);
            // Air, block entities and any block holding fluid, waterlogged ones included, are left
            // alone.
            if (state.isAir() || state.hasBlockEntity() || !state.getFluidState().isEmpty()) continue;
            float hardness = state.getDestroySpeed(server, pos);
            // Negative hardness marks unbreakable blocks.
            if (hardness < 0.0F || hardness > technique.maxHardness) continue;
            // destroyBlock plays break effects with owner as the breaker, while removeBlock just
            // clears the position; neither drops items.
            boolean removed = technique == Technique.PURPLE
                    ? server.removeBlock(pos, false)
                    : server.destroyBlock(pos, false, owner);
            if (removed) broken++;
        }
    }
}
