package dev.weltatra.tensuraallthebosses.entity.noelle;

import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Constants, damage and effects of Noelle's frost pillar.
 */
public final class NoelleIcePillar {
	public static final int HITS_REQUIRED = 10;
	public static final int WINDUP_TICKS = 30;
	public static final int HOLD_TICKS = 80;
	public static final int RADIUS = 2;
	public static final int HEIGHT = 8;

	private NoelleIcePillar() {
	}

	/**
	 * Bosses take a flat amount plus a share of their health; anything else takes at least
	 * 80% of its current health.
	 */
	public static float damageFor(LivingEntity target) {
		if (BossSupport.isBoss(target)) {
			// A flat 220 plus the boss's health share.
			return 220.0F + BossSupport.healthShare(target, 0.15F);
		}
		// The floor is 220. For example, 100 health takes 220 and 500 health takes 400.
		return Math.max(220.0F, target.getHealth() * 0.8F);
	}

	/** Spawns the eruption effects at the pillar. */
	public static void erupt(ServerLevel level, Vec3 center) {
		BossEffectEntity.emit(level, BossEffectEntity.Shape.ICE_COLUMN, BossEffectEntity.Material.FROST,
				center.add(0.0, 4.0, 0.0), 3.2F, 4.7F, 0xA8EFFF, HOLD_TICKS);
		BossEffectEntity.emit(level, BossEffectEntity.Shape.FROST_PATCH, BossEffectEntity.Material.FROST,
				center.add(0.0, 0.1, 0.0), 4.5F, 4.5F, 0xBFF3FF, HOLD_TICKS);
		BossEffectEntity.emit(level, BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.FROST,
				center.add(0.0, 1.0, 0.0), 4.0F, 4.0F, 0xD1F7FF, 18);
	}
}
