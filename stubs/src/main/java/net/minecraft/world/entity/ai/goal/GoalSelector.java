// Stand-in (stubs/) for Minecraft's GoalSelector: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** Runs goals by priority: a goal starts when usable and its flags are free or held by a lower-priority, interruptable goal. */
public class GoalSelector {
    private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() {
        @Override
        public boolean canUse() {
            return false;
        }
    });
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    /**
     * Nothing in this stub ever adds to disabledFlags, so it stays empty and never stops or blocks
     * a goal; the real selector fills it through its control-flag setters.
     */
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector() {
    }

    /** Kept for the real constructor's shape; the profiler is not used. */
    public GoalSelector(Supplier<?> profiler) {
    }

    public void addGoal(int priority, Goal goal) {
        this.availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        this.availableGoals.removeIf(wrapped -> {
            if (filter.test(wrapped.getGoal())) {
                if (wrapped.isRunning()) {
                    wrapped.stop();
                }
                this.lockedFlags.values().removeIf(held -> held == wrapped);
                return true;
            }
            return false;
        });
    }

    public void removeGoal(Goal goal) {
        this.removeAllGoals(candidate -> candidate == goal);
    }

    private static boolean goalContainsAnyFlags(WrappedGoal goal, EnumSet<Goal.Flag> flags) {
        for (Goal.Flag flag : goal.getFlags()) {
            if (flags.contains(flag)) {
                return true;
            }
        }
        return false;
    }

    private static boolean goalCanBeReplacedForAllFlags(WrappedGoal goal, Map<Goal.Flag, WrappedGoal> locked) {
        for (Goal.Flag flag : goal.getFlags()) {
            if (!locked.getOrDefault(flag, NO_GOAL).canBeReplacedBy(goal)) {
                return false;
            }
        }
        return true;
    }

    public void tick() {
        for (WrappedGoal goal : new ArrayList<>(this.availableGoals)) {
            if (goal.isRunning() && (goalContainsAnyFlags(goal, this.disabledFlags) || !goal.canContinueToUse())) {
                goal.stop();
            }
        }
        this.lockedFlags.entrySet().removeIf(entry -> !entry.getValue().isRunning());
        for (WrappedGoal goal : new ArrayList<>(this.availableGoals)) {
            if (!this.availableGoals.contains(goal)) {
                continue;
            }
            if (!goal.isRunning() && !goalContainsAnyFlags(goal, this.disabledFlags)
                    && goalCanBeReplacedForAllFlags(goal, this.lockedFlags) && goal.canUse()) {
                for (Goal.Flag flag : goal.getFlags()) {
                    WrappedGoal held = this.lockedFlags.getOrDefault(flag, NO_GOAL);
                    held.stop();
                    this.lockedFlags.put(flag, goal);
                }
                goal.start();
            }
        }
        this.tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean tickAll) {
        for (WrappedGoal goal : new ArrayList<>(this.availableGoals)) {
            if (goal.isRunning() && (tickAll || goal.requiresUpdateEveryTick())) {
                goal.tick();
            }
        }
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return this.availableGoals;
    }
}
