// Stand-in (stubs/) for Minecraft's TamableAnimal: only the members the mod calls; see README.md.
package net.minecraft.world.entity;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Owner UUID, tamed and sitting state; the owner is allied and found by UUID in the level. */
public abstract class TamableAnimal extends Animal implements OwnableEntity {
    /**
     * Owner, tame and sitting state are plain fields here, so clients never see them; vanilla
     * keeps the owner and the tame and sitting flags in synched entity data.
     */
    @Nullable private UUID ownerUUID;
    private boolean tame;
    private boolean inSittingPose;
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return this.tame;
    }

    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
        if (applyTamingSideEffects) {
            this.applyTamingSideEffects();
        }
    }

    protected void applyTamingSideEffects() {
    }

    /**
     * Vanilla also fires the tame-animal advancement trigger when the player is a server player;
     * this stub only sets the tame flag and the owner.
     */
    public void tame(Player player) {
        this.setTame(true, true);
        this.setOwnerUUID(player.getUUID());
    }

    @Nullable
    @Override
    public UUID getOwnerUUID() {
        return this.ownerUUID;
    }

    public void setOwnerUUID(@Nullable UUID uuid) {
        this.ownerUUID = uuid;
    }

    @Nullable
    @Override
    public LivingEntity getOwner() {
        UUID uuid = this.getOwnerUUID();
        if (uuid == null) {
            return null;
        }
        LivingEntity player = OwnableEntity.super.getOwner();
        if (player != null) {
            return player;
        }
        if (this.level() instanceof ServerLevel server && server.getEntity(uuid) instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return entity == this.getOwner();
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return !this.isOwnedBy(target) && super.canAttack(target);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        if (this.isTame()) {
            LivingEntity owner = this.getOwner();
            if (other == owner) {
                return true;
            }
            if (owner != null) {
                return owner.isAlliedTo(other);
            }
        }
        return super.isAlliedTo(other);
    }

    public boolean isInSittingPose() {
        return this.inSittingPose;
    }

    public void setInSittingPose(boolean sitting) {
        this.inSittingPose = sitting;
    }

    public boolean isOrderedToSit() {
        return this.orderedToSit;
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (this.getOwnerUUID() != null) {
            tag.putUUID("Owner", this.getOwnerUUID());
        }
        tag.putBoolean("Sitting", this.orderedToSit);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) {
            try {
                this.setOwnerUUID(tag.getUUID("Owner"));
                this.setTame(true, false);
            } catch (Throwable ignored) {
                this.setTame(false, true);
            }
        }
        this.orderedToSit = tag.getBoolean("Sitting");
        this.setInSittingPose(this.orderedToSit);
    }
}
