/*
 * Visual boss entity: the arena session stamps a start time with begin and moves it each tick. Its
 * synced start lets clients compute elapsed time through age, and on the server it discards itself
 * whenever it is outside the arena dimension.
 */
package dev.weltatra.tensuraallthebosses.worldboss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Large visual entity shown in the world boss arena. It syncs its start time to
 * clients and removes itself on the server outside the arena dimension.
 */
public final class WorldBossEntity extends Entity {

	public static final float VISUAL_SCALE = 100.0F;
	/**
	 * Synced game time at which begin was called; it stays 0 until then.
	 */
	private static final EntityDataAccessor<Long> START = SynchedEntityData.defineId(
			WorldBossEntity.class, EntityDataSerializers.LONG);

	public WorldBossEntity(EntityType<? extends WorldBossEntity> type, Level level) {
		super(type, level);
		// noCulling stops frustum culling, so the oversized entity is still drawn when its box is
		// off-screen.
		noCulling = true;
		setNoGravity(true);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(START, 0L);
	}

	public void begin() {
		entityData.set(START, level().getGameTime());
	}

	/**
	 * Ticks elapsed since begin plus the partial tick, clamped at 0: begin at 1000, current time
	 * 1050 and pt 0.5 give 50.5.
	 */
	public float age(float pt) {
		return Math.max(0.0F, level().getGameTime() - entityData.get(START) + pt);
	}

	@Override
	public void tick() {
		super.tick();
		if (!level().isClientSide && !level().dimension().equals(WorldBossArena.DIMENSION))
			discard();
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double distance) {
		// Renders up to 1024 blocks away, compared as a squared distance.
		return distance < 1024.0D * 1024.0D;
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
	}
}
