// Stand-in (stubs/) for Minecraft's NeutralMob: only the members the mod calls; see README.md.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** A mob that stays angry at whoever provoked it for a while (by UUID, so it survives saves). */
public interface NeutralMob {
    int getRemainingPersistentAngerTime();

    void setRemainingPersistentAngerTime(int ticks);

    @Nullable
    UUID getPersistentAngerTarget();

    void setPersistentAngerTarget(@Nullable UUID target);

    void startPersistentAngerTimer();

    @Nullable
    LivingEntity getLastHurtByMob();

    void setLastHurtByMob(@Nullable LivingEntity entity);

    void setLastHurtByPlayer(@Nullable Player player);

    void setTarget(@Nullable LivingEntity target);

    boolean canAttack(LivingEntity target);

    @Nullable
    LivingEntity getTarget();

    default void addPersistentAngerSaveData(CompoundTag tag) {
        tag.putInt("AngerTime", this.getRemainingPersistentAngerTime());
        if (this.getPersistentAngerTarget() != null) {
            tag.putUUID("AngryAt", this.getPersistentAngerTarget());
        }
    }

    default void readPersistentAngerSaveData(Level level, CompoundTag tag) {
        this.setRemainingPersistentAngerTime(tag.getInt("AngerTime"));
        if (level instanceof ServerLevel server && tag.hasUUID("AngryAt")) {
            UUID target = tag.getUUID("AngryAt");
            this.setPersistentAngerTarget(target);
            // This stub only sets the target; Minecraft also records the entity as the last mob or
            // player that hurt it.
            if (server.getEntity(target) instanceof LivingEntity living) {
                this.setTarget(living);
            }
        }
    }

    default void updatePersistentAnger(ServerLevel level, boolean updateAnger) {
        LivingEntity target = this.getTarget();
        UUID angerTarget = this.getPersistentAngerTarget();
        if ((target == null || target.isDeadOrDying()) && angerTarget != null && level.getEntity(angerTarget) instanceof Mob) {
            this.stopBeingAngry();
        } else {
            if (target != null && !java.util.Objects.equals(angerTarget, target.getUUID())) {
                this.setPersistentAngerTarget(target.getUUID());
                this.startPersistentAngerTimer();
            }
            if (this.getRemainingPersistentAngerTime() > 0 && (target == null || target.getType() != EntityType.PLAYER || !updateAnger)) {
                this.setRemainingPersistentAngerTime(this.getRemainingPersistentAngerTime() - 1);
                if (this.getRemainingPersistentAngerTime() == 0) {
                    this.stopBeingAngry();
                }
            }
        }
    }

    /**
     * Minecraft also counts any player when universal anger is on; this stub checks only the
     * stored UUID.
     */
    default boolean isAngryAt(LivingEntity entity) {
        return this.canAttack(entity) && entity.getUUID().equals(this.getPersistentAngerTarget());
    }

    default boolean isAngry() {
        return this.getRemainingPersistentAngerTime() > 0;
    }

    default void stopBeingAngry() {
        this.setLastHurtByMob(null);
        this.setPersistentAngerTarget(null);
        this.setTarget(null);
        this.setRemainingPersistentAngerTime(0);
    }
}
