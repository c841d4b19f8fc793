// Stand-in (stubs/) for Minecraft's TargetingConditions: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    @Nullable private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions selector(@Nullable Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    public boolean test(@Nullable LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.canBeSeenByAnyone()) {
            return false;
        }
        if (this.selector != null && !this.selector.test(target)) {
            return false;
        }
        if (attacker == null) {
            // Minecraft also returns false here in peaceful difficulty.
            return !this.isCombat || target.canBeSeenAsEnemy();
        }
        if (this.isCombat && (!attacker.canAttack(target) || attacker.isAlliedTo(target))) {
            return false;
        }
        // Compares against the raw range, unlike Minecraft, which scales the range by the target's
        // visibility (invisibility lowers it) and never below 2 blocks.
        if (this.range > 0.0 && attacker.distanceToSqr(target.getX(), target.getY(), target.getZ()) > this.range * this.range) {
            return false;
        }
        return !this.checkLineOfSight || !(attacker instanceof Mob mob) || mob.getSensing().hasLineOfSight(target);
    }
}
