// Stand-in (stubs/) for Tensura's SubordinateHelper: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import org.jetbrains.annotations.Nullable;

/** A subordinate's owner (temporary, then permanent, then summoner) and its orders. */
public final class SubordinateHelper {
    private SubordinateHelper() {
    }

    @Nullable
    public static UUID getSubordinateOwnerUUID(LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        if (existence != null) {
            if (existence.getTemporaryOwner() != null) return existence.getTemporaryOwner();
            if (existence.getPermanentOwner() != null) return existence.getPermanentOwner();
            if (existence.getSummoner() != null) return existence.getSummoner();
        }
        return entity instanceof TamableAnimal tamable ? tamable.getOwnerUUID() : null;
    }

    @Nullable
    public static LivingEntity getSubordinateOwner(LivingEntity entity) {
        UUID owner = getSubordinateOwnerUUID(entity);
        if (owner == null) return null;
        Entity found = entity.level() instanceof ServerLevel server ? server.getEntity(owner)
                : entity.level().getPlayerByUUID(owner);
        return found instanceof LivingEntity living ? living : null;
    }

    /** The other is the entity's owner, a fellow subordinate of that owner, or its own subordinate. */
    public static boolean isAlly(LivingEntity entity, LivingEntity other) {
        UUID owner = getSubordinateOwnerUUID(entity);
        UUID otherOwner = getSubordinateOwnerUUID(other);
        if (owner != null && (owner.equals(other.getUUID()) || owner.equals(otherOwner))) return true;
        return Objects.equals(otherOwner, entity.getUUID());
    }

    public static void removeTarget(Mob mob) {
        mob.setTarget(null);
        mob.setAggressive(false);
    }

    public static void setFollow(TensuraTamableEntity entity) {
        entity.setOwnerCommand(TensuraTamableEntity.FOLLOW);
    }

    public static void setStay(TensuraTamableEntity entity) {
        entity.setOwnerCommand(TensuraTamableEntity.STAY);
    }

    /** Wanders around the owner's current position (or its own, with no owner at hand). */
    public static void setWander(TensuraTamableEntity entity) {
        LivingEntity owner = getSubordinateOwner(entity);
        entity.setWanderPos((owner != null ? owner : entity).blockPosition());
        entity.setOwnerCommand(TensuraTamableEntity.WANDER);
    }

    public static void setNeutral(TensuraTamableEntity entity) {
        entity.setBehaviour(TensuraTamableEntity.NEUTRAL);
    }

    public static void setPassive(TensuraTamableEntity entity) {
        entity.setBehaviour(TensuraTamableEntity.PASSIVE);
    }

    public static void setAggressive(TensuraTamableEntity entity) {
        entity.setBehaviour(TensuraTamableEntity.AGGRESSIVE);
    }

    public static void setProtect(TensuraTamableEntity entity) {
        entity.setBehaviour(TensuraTamableEntity.PROTECT);
    }
}
