// Stand-in (stubs/) for Tensura's BarrierEntity: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.entity.magic.barrier;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** A magic barrier standing in the world: it has health, breaks at zero, and an owner. */
public class BarrierEntity extends Entity {
    private float health = 100.0F;
    @Nullable
    private UUID ownerId;

    public BarrierEntity(EntityType<? extends BarrierEntity> type, Level level) {
        super(type, level);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    @Nullable
    public Entity getOwner() {
        return ownerId != null && this.level() instanceof ServerLevel server ? server.getEntity(ownerId) : null;
    }

    public void setOwner(@Nullable Entity owner) {
        this.ownerId = owner == null ? null : owner.getUUID();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.isRemoved() || this.level().isClientSide() || amount <= 0.0F) return false;
        health -= amount;
        if (health <= 0.0F) this.discard();
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getFloat("Health");
        ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        if (ownerId != null) tag.putUUID("Owner", ownerId);
    }
}
