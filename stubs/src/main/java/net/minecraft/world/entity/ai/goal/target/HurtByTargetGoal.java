// Stand-in (stubs/) for Minecraft's HurtByTargetGoal: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import org.jetbrains.annotations.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/** Targets whoever last hurt the mob (unless of an ignored class), optionally alerting its kind. */
public class HurtByTargetGoal extends TargetGoal {
    private static final TargetingConditions HURT_BY_TARGETING = TargetingConditions.forCombat().ignoreLineOfSight();
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;
    private boolean alertSameType;
    @Nullable private Class<?>[] toIgnoreAlert;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        int stamp = this.mob.getLastHurtByMobTimestamp();
        LivingEntity attacker = this.mob.getLastHurtByMob();
        if (stamp == this.timestamp || attacker == null) {
            return false;
        }
        // Minecraft also refuses a player attacker when the universalAnger game rule is on. This
        // stub has no game-rule check.
        for (Class<?> ignored : this.toIgnoreDamage) {
            if (ignored.isAssignableFrom(attacker.getClass())) {
                return false;
            }
        }
        return this.canAttack(attacker, HURT_BY_TARGETING);
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    @Override
    public void start() {
        this.mob.setTarget(this.mob.getLastHurtByMob());
        this.targetMob = this.mob.getTarget();
        this.timestamp = this.mob.getLastHurtByMobTimestamp();
        this.unseenMemoryTicks = 300;
        if (this.alertSameType) {
            this.alertOthers();
        }
        super.start();
    }

    protected void alertOthers() {
        double range = this.getFollowDistance();
        AABB area = AABB.unitCubeFromLowerCorner(this.mob.position()).inflate(range, 10.0, range);
        // Minecraft's version also skips spectators, and skips a tamed mob whose owner differs
        // from this mob's owner. Neither check is made here.
        for (Mob other : this.mob.level().getEntitiesOfClass(this.mob.getClass(), area, e -> true)) {
            if (other != this.mob && other.getTarget() == null && !other.isAlliedTo(this.mob.getLastHurtByMob())
                    && this.mob.getLastHurtByMob() != null && !this.ignoresAlert(other)) {
                other.setTarget(this.mob.getLastHurtByMob());
            }
        }
    }

    private boolean ignoresAlert(Mob other) {
        if (this.toIgnoreAlert == null) {
            return false;
        }
        for (Class<?> ignored : this.toIgnoreAlert) {
            if (ignored == other.getClass()) {
                return true;
            }
        }
        return false;
    }
}
