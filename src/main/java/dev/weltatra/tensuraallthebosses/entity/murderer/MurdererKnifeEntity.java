/*
 * A thrown dagger projectile that belongs to a MurdererEntity. It falls with light gravity and
 * only hits living entities the boss allows through canHit. A hit deals a fraction of the boss's
 * blade damage plus a sliver of the victim's health. On the server it is removed on any impact,
 * after 60 ticks, or once its owner is missing or dead.
 */
package dev.weltatra.tensuraallthebosses.entity.murderer;

import dev.weltatra.tensuraallthebosses.entity.BossSupport;

import io.github.manasmods.tensura.registry.item.TensuraToolItems;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class MurdererKnifeEntity extends ThrowableItemProjectile {
	/**
	 * Cached owner, set in setOwner; it stays null when the owner is not a MurdererEntity.
	 */
	private MurdererEntity boss;

	public MurdererKnifeEntity(EntityType<? extends MurdererKnifeEntity> type, Level level) {
		super(type, level);
	}

	@Override
	protected Item getDefaultItem() {
		return TensuraToolItems.CENTIPEDE_DAGGER.get();
	}

	@Override
	protected double getDefaultGravity() {
		return 0.008;
	}

	@Override
	public void setOwner(Entity owner) {
		this.boss = owner instanceof MurdererEntity boss ? boss : null;
		super.setOwner(owner);
	}

	private MurdererEntity boss() {
		// Falls back to getOwner() while the cache is null, so the boss is still found when
		// setOwner was never called on this instance.
		return this.boss != null ? this.boss : this.getOwner() instanceof MurdererEntity boss ? boss : null;
	}

	@Override
	protected boolean canHitEntity(Entity entity) {
		MurdererEntity boss = boss();
		// With no resolvable boss, the knife passes through everything.
		return super.canHitEntity(entity) && boss != null &&
				entity instanceof LivingEntity living && boss.canHit(living);
	}

	@Override
	protected void onHitEntity(EntityHitResult hit) {
		super.onHitEntity(hit);
		MurdererEntity boss = this.boss();
		if (!level().isClientSide() && boss != null && boss.isAlive() &&
				hit.getEntity() instanceof LivingEntity living && boss.canHit(living)) {
			// Damage is 35% of bladeDamage plus healthShare(living, 0.0005); with blade damage 20
			// that is 7 plus the share. The boss, isAlive and canHit checks run again at impact,
			// not only in canHitEntity.
			living.hurt(boss.bladeSource(false),
					boss.bladeDamage() * 0.35F + BossSupport.healthShare(living, 0.0005F));
		}
	}

	@Override
	protected void onHit(HitResult hit) {
		super.onHit(hit);
		// onHit fires for block and entity hits alike, so any contact removes the knife after the
		// entity damage above.
		if (!level().isClientSide()) {
			discard();
		}
	}

	@Override
	public void tick() {
		super.tick();
		// 60 ticks is three seconds at the standard 20 ticks per second; a knife whose owner is
		// gone or dead is removed on the next server tick.
		if (!level().isClientSide() && (tickCount > 60 || getOwner() == null || !getOwner().isAlive())) {
			discard();
		}
	}
}
