/*
 * Defines one boolean gamerule, BossBlockDamage, which registers itself when this class loads.
 */
package dev.weltatra.tensuraallthebosses.registry;

import net.minecraft.world.level.GameRules;

/**
 * Custom gamerules.
 */
public final class TBGameRules {

    /**
     * Placed under the mob rule category; it is off by default.
     */
    public static final GameRules.Key<GameRules.BooleanValue> BOSS_BLOCK_DAMAGE =
            GameRules.register("BossBlockDamage", GameRules.Category.MOBS, GameRules.BooleanValue.create(false));

    private TBGameRules() {}

    public static void register() { /* rule keys self-register via GameRules.register */ }
}
