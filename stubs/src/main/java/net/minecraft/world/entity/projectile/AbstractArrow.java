// Stand-in (stubs/) for Minecraft's AbstractArrow: only the members the mod calls; see README.md.
package net.minecraft.world.entity.projectile;

import org.jetbrains.annotations.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Flies by its motion, deals speed times base damage to the entity it hits, and sticks in blocks. */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    protected boolean inGround;
    protected int inGroundTime;
    private int life;
    public Pickup pickup = Pickup.DISALLOWED;
    private ItemStack pickupItemStack = ItemStack.EMPTY;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    /**
     * The weapon argument is ignored here, unlike Minecraft, which keeps it for the arrow's
     * enchantment effects.
     */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
            ItemStack pickup, @Nullable ItemStack weapon) {
        this(type, level);
        this.pickupItemStack = pickup.copy();
        this.setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickup,
            @Nullable ItemStack weapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1F, owner.getZ(), level, pickup, weapon);
        this.setOwner(owner);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    public void tick() {
        super.tick();
        // Once stuck, the arrow stays stuck, unlike Minecraft, which lets it fall again when the
        // block it is in goes away; nothing here lets a player pick it up either.
        if (this.inGround) {
            this.inGroundTime++;
            if (!this.level().isClientSide() && ++this.life >= 1200) {
                this.discard();
            }
            return;
        }
        this.inGroundTime = 0;
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) {
            this.hitTargetOrDeflect(hit);
            this.hasImpulse = true;
        }
        if (this.isRemoved() || this.inGround) {
            return;
        }
        Vec3 motion = this.getDeltaMovement();
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
        double horizontal = motion.horizontalDistance();
        this.setYRot((float) (Mth.atan2(motion.x, motion.z) * 180.0F / (float) Math.PI));
        this.setXRot((float) (Mth.atan2(motion.y, horizontal) * 180.0F / (float) Math.PI));
        this.setDeltaMovement(motion.scale(this.isInWater() ? 0.6F : 0.99F));
        this.applyGravity();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        double speed = this.getDeltaMovement().length();
        // No random critical bonus and no burning of the target here, unlike Minecraft's arrow.
        int damage = Mth.ceil(Mth.clamp(speed * this.baseDamage, 0.0, 2.147483647E9));
        Entity owner = this.getOwner();
        DamageSource source = this.damageSources().arrow(this, owner != null ? owner : this);
        if (owner instanceof LivingEntity living) {
            living.setLastHurtMob(target);
        }
        if (target.hurt(source, damage)) {
            if (target instanceof LivingEntity living) {
                Vec3 push = this.getDeltaMovement().multiply(1.0, 0.0, 1.0).normalize().scale(0.6);
                if (push.lengthSqr() > 0.0) {
                    living.push(push.x, 0.1, push.z);
                }
            }
            this.discard();
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(-0.1));
            this.setYRot(this.getYRot() + 180.0F);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        Vec3 location = hit.getLocation();
        Vec3 motion = location.subtract(this.getX(), this.getY(), this.getZ());
        this.setDeltaMovement(motion);
        Vec3 back = motion.normalize().scale(0.05);
        this.setPos(location.x - back.x, location.y - back.y, location.z - back.z);
        this.inGround = true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The pickup item is not saved here, unlike Minecraft, which also stores the arrow's
        // pickup stack.
        super.addAdditionalSaveData(tag);
        tag.putShort("life", (short) this.life);
        tag.putBoolean("inGround", this.inGround);
        tag.putByte("pickup", (byte) this.pickup.ordinal());
        tag.putDouble("damage", this.baseDamage);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.life = tag.getShort("life");
        this.inGround = tag.getBoolean("inGround");
        if (tag.contains("damage")) {
            this.baseDamage = tag.getDouble("damage");
        }
        this.pickup = Pickup.values()[Mth.clamp(tag.getByte("pickup"), 0, 2)];
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
