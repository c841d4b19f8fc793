// Stand-in (stubs/) for Minecraft's AreaEffectCloud: only the members the mod calls; see README.md.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

/** A lingering cloud: after its wait time it gives its effects to living entities inside its radius, until its duration ends. */
public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float radius = 3.0F;
    private float radiusPerTick;
    private int duration = 600;
    private int waitTime = 20;
    private int reapplicationDelay = 20;
    @Nullable private ParticleOptions particle;
    @Nullable private LivingEntity owner;
    @Nullable private UUID ownerUUID;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        this.setPos(x, y, z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setRadiusPerTick(float radiusPerTick) {
        this.radiusPerTick = radiusPerTick;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public void setParticle(ParticleOptions particle) {
        this.particle = particle;
    }

    public void addEffect(MobEffectInstance effect) {
        this.effects.add(effect);
    }

    public void setOwner(@Nullable LivingEntity owner) {
        this.owner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    @Nullable
    public LivingEntity getOwner() {
        // After loading, only the UUID comes back and this stays null; Minecraft looks the owner
        // up by that UUID.
        return this.owner;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }
        if (this.tickCount >= this.waitTime + this.duration) {
            this.discard();
            return;
        }
        if (this.tickCount < this.waitTime) {
            return;
        }
        if (this.radiusPerTick != 0.0F) {
            this.radius += this.radiusPerTick;
            if (this.radius < 0.5F) {
                this.discard();
                return;
            }
        }
        if (this.tickCount % 5 == 0 && !this.effects.isEmpty()) {
            for (LivingEntity living : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(this.radius),
                    e -> e.isAffectedByPotions())) {
                double dx = living.getX() - this.getX();
                double dz = living.getZ() - this.getZ();
                // Reapplication depends on the victim's own tickCount: with a delay of 20, an
                // entity at tickCount 43 (43 % 20 = 3) gets the effects and one at 48 does not;
                // Minecraft records each victim's next allowed tick instead.
                if (dx * dx + dz * dz <= this.radius * this.radius && living.tickCount % this.reapplicationDelay < 5) {
                    for (MobEffectInstance effect : this.effects) {
                        living.addEffect(new MobEffectInstance(effect), this);
                    }
                }
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.tickCount = tag.getInt("Age");
        this.duration = tag.getInt("Duration");
        this.waitTime = tag.getInt("WaitTime");
        this.radius = tag.getFloat("Radius");
        this.radiusPerTick = tag.getFloat("RadiusPerTick");
        if (tag.hasUUID("Owner")) {
            this.ownerUUID = tag.getUUID("Owner");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Effects, particle and reapplication delay are not saved, so a reloaded cloud applies
        // nothing; Minecraft saves them.
        tag.putInt("Age", this.tickCount);
        tag.putInt("Duration", this.duration);
        tag.putInt("WaitTime", this.waitTime);
        tag.putFloat("Radius", this.radius);
        tag.putFloat("RadiusPerTick", this.radiusPerTick);
        if (this.ownerUUID != null) {
            tag.putUUID("Owner", this.ownerUUID);
        }
    }
}
