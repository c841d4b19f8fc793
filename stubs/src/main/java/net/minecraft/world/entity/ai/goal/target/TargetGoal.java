// Stand-in (stubs/) for Minecraft's TargetGoal: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.goal.target;

import org.jetbrains.annotations.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/** Keeps the mob's target while it stays alive, attackable, within follow range and (if required) seen. */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    private final boolean mustReach;
    private int unseenTicks;
    @Nullable protected LivingEntity targetMob;
    protected int unseenMemoryTicks = 60;

    public TargetGoal(Mob mob, boolean mustSee) {
        this(mob, mustSee, false);
    }

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.mob = mob;
        this.mustSee = mustSee;
        this.mustReach = mustReach;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.mob.getTarget();
        if (target == null) {
            target = this.targetMob;
        }
        // Minecraft's goal compares scoreboard teams at this point, and further down also drops a
        // player target whose abilities make it invulnerable, such as one in creative mode. This
        // stub uses isAlliedTo and has no invulnerability check.
        if (target == null || !this.mob.canAttack(target) || this.mob.isAlliedTo(target)) {
            return false;
        }
        double range = this.getFollowDistance();
        if (this.mob.distanceToSqr(target) > range * range) {
            return false;
        }
        if (this.mustSee) {
            if (this.mob.getSensing().hasLineOfSight(target)) {
                this.unseenTicks = 0;
            } else if (++this.unseenTicks > reducedTickDelay(this.unseenMemoryTicks)) {
                return false;
            }
        }
        this.mob.setTarget(target);
        return true;
    }

    protected double getFollowDistance() {
        return this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    @Override
    public void start() {
        this.unseenTicks = 0;
    }

    @Override
    public void stop() {
        this.mob.setTarget(null);
        this.targetMob = null;
    }

    protected boolean canAttack(@Nullable LivingEntity target, TargetingConditions conditions) {
        if (target == null || !conditions.test(this.mob, target)) {
            return false;
        }
        // mustReach is never read here. In Minecraft's goal, a set mustReach also rejects a target
        // that no path can reach, using a cached result.
        return this.mob.isWithinRestriction(target.blockPosition());
    }
}
