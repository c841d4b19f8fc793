// Stand-in (stubs/) for Tensura's SkillHelper: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public final class SkillHelper {
    private SkillHelper() {
    }

    public static boolean learnSkill(LivingEntity entity, ManasSkill skill) {
        return learnSkill(entity, skill.createDefaultInstance(), -1, null);
    }

    public static boolean learnSkill(LivingEntity entity, ManasSkill skill, int removeTime,
                                     @Nullable Component message) {
        return learnSkill(entity, skill.createDefaultInstance(), removeTime, message);
    }

    /** Learns the instance (a resistance starts toggled on); false if already known. */
    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance, int removeTime,
                                     @Nullable Component message) {
        instance.setRemoveTime(removeTime);
        if (instance.getSkill() instanceof ResistSkill) instance.setToggled(true);
        if (!SkillAPI.getSkillsFrom(entity).learnSkill(instance)) return false;
        if (message != null && entity instanceof Player player) player.displayClientMessage(message, false);
        return true;
    }

    /**
     * The entity's target within range if it is a mob with one, otherwise the living entity
     * nearest the centre of its view (within about 25 degrees) and range, in line of sight.
     */
    @Nullable
    public static LivingEntity findTarget(LivingEntity entity, double range) {
        if (entity instanceof Mob mob && mob.getTarget() != null && mob.getTarget().isAlive()
                && mob.distanceTo(mob.getTarget()) <= range + mob.getTarget().getBbWidth()) {
            return mob.getTarget();
        }
        Vec3 eye = entity.getEyePosition();
        Vec3 look = entity.getLookAngle();
        LivingEntity best = null;
        double bestAlignment = 0.9;
        for (LivingEntity candidate : entity.level().getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(range), living -> living != entity && living.isAlive()
                        && !entity.isAlliedTo(living))) {
            Vec3 offset = candidate.getBoundingBox().getCenter().subtract(eye);
            if (offset.length() > range || offset.lengthSqr() < 1.0E-6) continue;
            double alignment = offset.normalize().dot(look);
            if (alignment > bestAlignment && entity.hasLineOfSight(candidate)) {
                bestAlignment = alignment;
                best = candidate;
            }
        }
        return best;
    }
}
