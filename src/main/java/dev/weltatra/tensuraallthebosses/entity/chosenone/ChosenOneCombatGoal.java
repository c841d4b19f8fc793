/*
 * A goal that runs every tick while the boss is alive and drives its targeting and movement. It
 * picks a threat every 4 ticks or whenever the target is missing or dead. With no target it starts
 * Sanctuary for allies, tries a spell now and then, and walks home or wanders around villagers.
 * With a target it looks at it, does footwork, and casts or starts a chosen move. Awaken and
 * Stagger moves pause it entirely.
 */
package dev.weltatra.tensuraallthebosses.entity.chosenone;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.phys.Vec3;

/** Target acquisition and movement decisions. */
final class ChosenOneCombatGoal extends Goal {

    private final ChosenOneEntity boss;
    /**
     * Ticks left until the next threat scan.
     */
    private int scan;

    ChosenOneCombatGoal(final ChosenOneEntity boss) {
        this.boss = boss;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        return boss.isAlive();
    }
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (boss.getMove() == ChosenOneMove.AWAKEN || boss.getMove() == ChosenOneMove.STAGGER) return;

        // Pre-decrement means a scan runs as soon as the counter reaches 0, then every 4 ticks
        // after the reset.
        if (--scan <= 0 || boss.getTarget() == null || !boss.getTarget().isAlive()) {
            scan = 4;
            boss.setTarget(boss.chooseThreat());
        }
        final LivingEntity target = boss.getTarget();
        if (target == null) {
            if (boss.busy()) return;
            if (boss.needsSupport() && boss.beginMove(ChosenOneMove.SANCTUARY, null)) return;
            // Idle casts are only tried on ticks divisible by 100.
            if (boss.tickCount % 100 == 0 && boss.tryCast(null)) return;
            // Beyond 12 blocks (144 squared) from home's center, the boss walks back at 0.65 speed
            // before any wandering.
            if (boss.distanceToSqr(Vec3.atCenterOf(boss.homePosition())) > 144.0D)
                boss.getNavigation().moveTo(boss.homePosition().getX(), boss.homePosition().getY(),
                        boss.homePosition().getZ(), 0.65D);
            else if (boss.tickCount % 80 == 0) {
                // With no enemy, wander around a nearby villager, or around home if there is none.
                final List<AbstractVillager> villagers = boss.level().getEntitiesOfClass(AbstractVillager.class,
                        boss.getBoundingBox().inflate(20.0D), AbstractVillager::isAlive);
                final Vec3 center = villagers.isEmpty() ? Vec3.atCenterOf(boss.homePosition())
                        : villagers.get(boss.getRandom().nextInt(villagers.size())).position();
                // Picks a random point on a 5-block circle around the chosen center.
                final double angle = boss.getRandom().nextDouble() * Math.PI * 2.0D;
                boss.getNavigation().moveTo(center.x + Math.cos(angle) * 5.0D, center.y,
                        center.z + Math.sin(angle) * 5.0D, 0.65D);
            }
            return;
        }

        // Dropping the target makes the next tick run a new scan, since getTarget is then null.
        if (!boss.canHit(target)) {
            boss.setTarget(null);
            return;
        }
        boss.getLookControl().setLookAt(target, 50.0F, 50.0F);
        boss.combatFootwork(target);
        // While a move is running, only a close response or a pressure follow-up may be started.
        if (boss.busy()) {
            if (!boss.tryCloseResponse(target)) boss.tryPressureFollowUp(target);
            return;
        }

        final double distance = boss.distanceTo(target);
        // Casts when beyond 6 blocks and allies need support, below 18% health (17 of 100
        // qualifies), or beyond 10 blocks on a 1-in-5 roll; a failed cast falls through to a move.
        if ((distance > 6.0D && boss.needsSupport()) || boss.getHealth() < boss.getMaxHealth() * 0.18F
                || distance > 10.0D && boss.getRandom().nextInt(5) == 0) {
            if (boss.tryCast(target)) return;
        }
        final ChosenOneMove move = boss.chooseMove(target);
        if (move != null) boss.beginMove(move, target);
    }

    @Override
    public void stop() {
        boss.getNavigation().stop();
    }
}
