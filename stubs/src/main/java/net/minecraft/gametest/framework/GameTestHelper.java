// Stand-in (stubs/) for Minecraft's GameTestHelper: inert, since the host runs no game tests; see README.md.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The mod's game tests compile against this; every call says that game tests are not run here. */
public class GameTestHelper {
    private GameTestHelper() {
    }

    /**
     * Unlike the game's helper, which acts on a live test level, every member here except
     * assertTrue and fail throws this; those two raise GameTestAssertException, as the game's do.
     */
    private static UnsupportedOperationException notRun() {
        return new UnsupportedOperationException("Game tests are not run by the stand-in host");
    }

    public ServerLevel getLevel() {
        throw notRun();
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void succeed() {
        throw notRun();
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void succeedWhen(Runnable check) {
        throw notRun();
    }

    public void runAfterDelay(long ticks, Runnable action) {
        throw notRun();
    }

    public void runAtTickTime(long tick, Runnable action) {
        throw notRun();
    }

    public void onEachTick(Runnable action) {
        throw notRun();
    }

    public <E extends Entity> E spawn(EntityType<E> type, BlockPos pos) {
        throw notRun();
    }

    public <E extends Entity> E spawn(EntityType<E> type, Vec3 pos) {
        throw notRun();
    }

    public void setBlock(int x, int y, int z, Block block) {
        throw notRun();
    }

    public void setBlock(BlockPos pos, Block block) {
        throw notRun();
    }

    public void setBlock(BlockPos pos, BlockState state) {
        throw notRun();
    }

    public BlockState getBlockState(BlockPos pos) {
        throw notRun();
    }

    public BlockPos absolutePos(BlockPos relative) {
        throw notRun();
    }

    public Vec3 absoluteVec(Vec3 relative) {
        throw notRun();
    }

    public AABB getBounds() {
        throw notRun();
    }

    public Player makeMockPlayer(GameType gameType) {
        throw notRun();
    }
}
