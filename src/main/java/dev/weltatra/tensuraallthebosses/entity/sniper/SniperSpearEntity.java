/*
 * Runs a gravity-free spear that steers toward a stored target for its first 40 ticks and
 * disappears after 80 ticks or once its boss is gone or dead. Before deflection it hits only what
 * the boss can hit, passing the victim to spearHit. A hit from a living, non-allied attacker flips
 * it into the deflected state and sends it back at the boss 25% faster. Deflected, it may strike
 * the boss, which is reported through spearReturned, or anyone except the deflector. Any impact
 * removes it on the server.
 */
package dev.weltatra.tensuraallthebosses.entity.sniper;

import dev.weltatra.tensuraallthebosses.entity.BossSupport;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

// A thrown spear that homes for a limited time; hitting it sends it back at the boss.
public final class SniperSpearEntity extends ThrowableItemProjectile {
    public static final int LIFETIME = 80;
    public static final int HOMING_TICKS = 40;
    /**
     * Blocks per tick while homing; a deflection raises it to about 1.44.
     */
    public static final double SPEED = 1.15D;
    /**
     * Fraction of the gap between the current and the wanted direction that is closed each tick.
     */
    public static final double TURN = 0.11D;

    /**
     * Cached from setOwner. boss() falls back to the owner when this is null.
     */
    @Nullable
    private SniperEntity boss;
    @Nullable
    private UUID homingTarget;
    @Nullable
    private Entity deflector;
    private boolean deflected;

    public SniperSpearEntity(EntityType<? extends SniperSpearEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.TRIDENT;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    public void setOwner(@Nullable Entity owner) {
        // Only a sniper owner is cached; any other owner leaves the field null, and boss() then
        // checks the owner again.
        this.boss = owner instanceof SniperEntity boss ? boss : null;
        super.setOwner(owner);
    }

    @Nullable
    public SniperEntity boss() {
        return this.boss != null ? this.boss
                : getOwner() instanceof SniperEntity boss ? boss : null;
    }

    /**
     * Only the UUID is stored; a target that dies or cannot be found stops the steering without
     * clearing this field.
     */
    public void home(LivingEntity target) {
        this.homingTarget = target.getUUID();
    }

    public boolean deflected() {
        return this.deflected;
    }

    @Nullable
    private LivingEntity homingTarget() {
        if (this.homingTarget == null || !(level() instanceof ServerLevel server)) {
            return null;
        }
        if (!(server.getEntity(this.homingTarget) instanceof LivingEntity living) || !living.isAlive()) {
            return null;
        }
        return living;
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        SniperEntity boss = boss();
        // && binds tighter than ||: the base check may refuse an entity, but a deflected spear
        // still admits the boss.
        if (boss == null || !(entity instanceof LivingEntity living)
                || !super.canHitEntity(entity) && !(this.deflected && entity == boss)) {
            return false;
        }
        if (this.deflected) {
            // Deflected, the spear can hit the boss, or anyone the boss can hit other than the
            // deflector.
            return entity == boss || entity != this.deflector && boss.canHit(living);
        }
        return boss.canHit(living);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        SniperEntity boss = boss();
        if (level().isClientSide() || boss == null) {
            return;
        }
        if (hit.getEntity() instanceof LivingEntity living) {
            if (this.deflected && living == boss) {
                boss.spearReturned(this, this.deflector);
            } else if (boss.isAlive() && boss.canHit(living)) {
                boss.spearHit(living);
            }
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        // The base call dispatches to onHitEntity; discarding afterwards limits the spear to one
        // impact.
        super.onHit(hit);
        if (!level().isClientSide()) {
            discard();
        }
    }

    @Override
    public boolean isPickable() {
        // Once deflected, the spear can no longer be struck, so it cannot be sent back a second
        // time.
        return !this.deflected;
    }

    @Override
    public float getPickRadius() {
        return 0.6F;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        SniperEntity boss = boss();
        // Refuses deflection when the source is not a living entity, or is the boss or one of his
        // allies.
        if (level().isClientSide() || this.deflected || boss == null
                || isInvulnerableTo(source) || !(source.getEntity() instanceof LivingEntity attacker)
                || attacker == boss || boss.isAlliedTo(attacker)) {
            return false;
        }
        this.deflected = true;
        this.deflector = attacker;
        this.homingTarget = null;
        // Aims at the boss's centre once; homing skips deflected spears, so this line is not
        // corrected later.
        Vec3 back = boss.getBoundingBox().getCenter().subtract(position());
        setDeltaMovement(back.normalize().scale(SPEED * 1.25D));
        this.hasImpulse = true;
        playSound(SoundEvents.TRIDENT_HIT, 1.0F, 1.4F);
        return true;
    }

    @Override
    public void tick() {
        // Steering runs before super.tick() so this tick's movement already uses the new heading.
        if (!level().isClientSide() && this.tickCount <= HOMING_TICKS && !this.deflected) {
            LivingEntity target = homingTarget();
            if (target != null) {
                Vec3 velocity = getDeltaMovement();
                Vec3 desired = target.getBoundingBox().getCenter().subtract(position()).normalize();
                // A stalled spear takes the wanted direction outright.
                Vec3 current = velocity.lengthSqr() < 0.0001D ? desired : velocity.normalize();
                // Example: heading (1,0,0) toward a target along (0,0,1) becomes (0.89,0,0.11)
                // before normalising, a turn of about 7 degrees per tick.
                Vec3 steered = current.add(desired.subtract(current).scale(TURN)).normalize().scale(SPEED);
                setDeltaMovement(steered);
                this.hasImpulse = true;
            }
        }
        super.tick();
        // Lifetime and the boss's survival are checked after movement on the server.
        if (!level().isClientSide() && (this.tickCount > LIFETIME || boss() == null || !boss().isAlive())) {
            discard();
        }
    }

    float baseDamage(LivingEntity victim, SniperEntity boss) {
        // The boss's attack damage plus BossSupport.healthShare of the victim at a factor of
        // 0.002; multiplying by 1.0 leaves the attack damage unchanged.
        return boss.attackDamage() * 1.0F + BossSupport.healthShare(victim, 0.002F);
    }
}
