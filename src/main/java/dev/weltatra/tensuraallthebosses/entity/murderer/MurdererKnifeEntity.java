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
	private MurdererEntity technique;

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
		// Caches the owner only when it is a MurdererEntity. Any other owner clears the cache to
		// null.
		this.technique = owner instanceof MurdererEntity asassin ? asassin : null;
		super.setOwner(owner);
	}

	private MurdererEntity technique() {
		// When the cache is empty, the owner lookup is used instead. The cache is not written by
		// this class's save data.
		return this.technique != null ? this.technique : this.getOwner() instanceof MurdererEntity asassin ? asassin : null;
	}

	@Override
	protected boolean canHitEntity(Entity entity) {
		MurdererEntity asassin = technique();
		// A knife without a MurdererEntity owner hits nothing, and the boss's canHit filters every
		// target.
		return super.canHitEntity(entity) && asassin != null &&
				entity instanceof LivingEntity living && asassin.canHit(living);
	}

	@Override
	protected void onHitEntity(EntityHitResult hit) {
		super.onHitEntity(hit);
		MurdererEntity asassin = this.technique();
		if (!level().isClientSide() && asassin != null && asassin.isAlive() &&
				hit.getEntity() instanceof LivingEntity living && asassin.canHit(living)) {
			// With a blade damage of 20 this deals 7 plus the target's health share. It is skipped
			// once the thrower has died.
			living.hurt(asassin.bladeSource(false),
					asassin.bladeDamage() * 0.35F + BossSupport.healthShare(living, 0.0005F));
		}
	}

	@Override
	protected void onHit(HitResult hit) {
		// Any hit, entity or block, ends the knife on the server.
		super.onHit(hit);
		if (!level().isClientSide()) {
			discard();
		}
	}

	@Override
	public void tick() {
		super.tick();
		// Lifetime is 60 ticks. A missing or dead owner removes the knife at once.
		if (!level().isClientSide() && (tickCount > 60 || getOwner() == null || !getOwner().isAlive())) {
			discard();
		}
	}
}
