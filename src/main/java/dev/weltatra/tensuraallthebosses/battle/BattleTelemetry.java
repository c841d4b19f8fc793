/*
 * Finds the active BattleSession and the caller's FighterState through BossBattleHarness, and
 * forwards events to the session only when both exist. damage wraps the real hurt call, measures
 * the health lost across it and reports it even when the call throws. healed and move report what
 * their callers pass in.
 */
package dev.weltatra.tensuraallthebosses.battle;

import java.util.function.BooleanSupplier;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * Hooks that record damage, healing and moves of battle fighters. Outside an
 * active battle they do nothing beyond running the wrapped action.
 */
public final class BattleTelemetry {
    private BattleTelemetry() {}

    public static boolean tracked(Entity entity) {
        return BossBattleHarness.fighter(entity) != null;
    }

    /**
     * Returns null instead of false when either entity is not a fighter, so callers can tell "not
     * in a battle" from "on opposing teams".
     */
    public static Boolean allied(Entity first, Entity second) {
        BattleSession.FighterState a = BossBattleHarness.fighter(first);
        BattleSession.FighterState b = BossBattleHarness.fighter(second);
        return a != null && b != null ? a.team.equals(b.team) : null;
    }

    public static boolean damage(Mob victim, DamageSource source, float amount, BooleanSupplier action) {
        BattleSession battle = BossBattleHarness.active();
        BattleSession.FighterState target = BossBattleHarness.fighter(victim);
        if (battle == null || target == null) return action.getAsBoolean();
        float before = victim.getHealth();
        double healedBefore = target.healing;
        String attack = battle.move(source.getEntity());
        String defense = battle.move(victim);
        boolean accepted = false;
        boolean completed = false;
        try {
            accepted = action.getAsBoolean();
            completed = true;
            return accepted;
        } finally {
            // Healing that happens during the action is added back, so it does not hide damage.
            // Example: health 100 and healing 5 before, then 90 and 8 after, gives 100 − 90 + 3 =
            // 13. A negative result is clamped to 0.
            battle.damage(target, source, amount,
                (float) Math.max(0.0D, before - victim.getHealth() + target.healing - healedBefore),
                accepted, attack, defense, completed ? "boss_hurt" : "boss_hurt_exception");
        }
    }

    public static void healed(Mob mob, float requested, float before) {
        BattleSession battle = BossBattleHarness.active();
        BattleSession.FighterState fighter = BossBattleHarness.fighter(mob);
        if (battle != null && fighter != null) {
            battle.heal(fighter, requested, Math.max(0.0F, mob.getHealth() - before));
        }
    }

    public static void move(Mob mob, Enum<?> move) {
        move(mob, move.name());
    }

    public static void move(Mob mob, String move) {
        BattleSession battle = BossBattleHarness.active();
        BattleSession.FighterState fighter = BossBattleHarness.fighter(mob);
        if (battle != null && fighter != null) battle.moveStarted(fighter, move);
    }
}
