/*
 * Game tests for the boss's terrain destruction and attack balance. They cover how Red's pick
 * weight falls with distance, and how the BossBlockDamage gamerule, mobGriefing and each
 * technique's strength decide which blocks break. They also check the Maximum Blue block budget
 * and that real attacks obey the rule, with Hollow Purple landing a single spatial hit.
 * PURPLE_HITS links the damage listener to the tests. A test registers an empty list under a
 * victim's UUID, the listener appends to it, and the test removes the entry in a finally block.
 * Tests that change level-wide gamerules save the old values and restore them in finally.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Dynamic;

import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.BossTerrainDamage;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorMove;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;
import dev.weltatra.tensuraallthebosses.registry.TBGameRules;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
@EventBusSubscriber(modid = "tensuraallthebosses")
public final class OppressorTests {
    /**
     * Only entities with an entry here are recorded, so damage to anything else in the world is
     * ignored.
     */
    private static final Map<UUID, List<Float>> PURPLE_HITS = new HashMap<>();

    @SubscribeEvent
    public static void capturePurpleHit(LivingDamageEvent.Post event) {
        var hits = PURPLE_HITS.get(event.getEntity().getUUID());
        if (hits != null && event.getSource().is(TensuraDamageTypes.SPACE_ELEMENTAL)) {
            // Records the original amount rather than the adjusted new damage, so the check
            // against the computed expectation does not depend on the victim's reductions.
            hits.add(event.getOriginalDamage());
        }
    }

    @GameTest(template = "combat_wand", batch = "oppressor_red_range", timeoutTicks = 20)
    public static void redIsACloseRangeToolNotARangedKnockbackLoop(GameTestHelper helper) {
        // redWeight(base, distance) must give the full 6 at 5 blocks, 1 at 10 blocks, and 0 at
        // both 13 and 24 blocks.
        helper.assertTrue(OppressorEntity.redWeight(6, 5.0D) == 6, "Red should keep full weight up close");
        helper.assertTrue(OppressorEntity.redWeight(6, 10.0D) == 1, "Red should be rare between 8 and 12 blocks");
        helper.assertTrue(OppressorEntity.redWeight(6, 13.0D) == 0, "Red should never be picked beyond 12 blocks");
        helper.assertTrue(OppressorEntity.redWeight(6, 24.0D) == 0, "Red should never be picked at long range");
        helper.succeed();
    }

    @GameTest(template = "combat_wand", batch = "oppressor_terrain", timeoutTicks = 40)
    public static void terrainRuleAndTechniqueStrengthProtectSpecialBlocks(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        GameRules rules = level.getGameRules();
        boolean oldBoss = rules.getBoolean(TBGameRules.BOSS_BLOCK_DAMAGE);
        boolean oldGrief = rules.getBoolean(GameRules.RULE_MOBGRIEFING);
        // create only builds the entity without adding it to the level. It serves purely as the
        // owner passed to BossTerrainDamage.
        OppressorEntity owner = TBEntities.OPPRESSOR.get().create(level);
        var center = helper.absolutePos(new BlockPos(4, 5, 4));
        // Six neighbours of the center plus one cell two blocks east, matched by index with the
        // blocks array. All of them lie within the radius of 3 used below.
        var positions = new BlockPos[]{center.east(), center.west(), center.north(), center.south(),
            center.above(), center.below(), center.offset(2, 0, 0)};
        var blocks = new Block[]{Blocks.STONE, Blocks.IRON_ORE, Blocks.ANCIENT_DEBRIS, Blocks.OBSIDIAN,
            Blocks.BEDROCK, Blocks.CHEST, Blocks.WATER};
        try {
            // A fresh GameRules holds only default values, which lets the test check the rule's
            // default apart from this level's setting.
            helper.assertTrue(!new GameRules().getBoolean(TBGameRules.BOSS_BLOCK_DAMAGE), "BossBlockDamage must default to false");
            rules.getRule(GameRules.RULE_MOBGRIEFING).set(true, level.getServer());
            rules.getRule(TBGameRules.BOSS_BLOCK_DAMAGE).set(false, level.getServer());
            for (int i = 0; i < blocks.length; i++) level.setBlockAndUpdate(positions[i], blocks[i].defaultBlockState());
            BossTerrainDamage.destroy(owner, center.getCenter(), 3.0D, BossTerrainDamage.Technique.PURPLE);
            helper.assertTrue(level.getBlockState(positions[0]).is(Blocks.STONE), "Disabled rule must prevent even Purple erasure");

            try {
                // The command goes through the server's real dispatcher to prove that the
                // registered name resolves. A syntax error is rethrown as an AssertionError so the
                // test fails.
                level.getServer().getCommands().getDispatcher().execute("gamerule BossBlockDamage true", level.getServer().createCommandSourceStack());
            } catch (CommandSyntaxException exception) {
                throw new AssertionError(exception);
            }
            helper.assertTrue(rules.getBoolean(TBGameRules.BOSS_BLOCK_DAMAGE), "The exact gamerule name must work in the command");
            // Serialising the rules to a tag and rebuilding them through NbtOps mimics a world
            // save and load.
            var restored = new GameRules(new Dynamic<>(NbtOps.INSTANCE, rules.createTag()));
            helper.assertTrue(restored.getBoolean(TBGameRules.BOSS_BLOCK_DAMAGE), "BossBlockDamage must survive a world save/load");

            // With BossBlockDamage now true, turning mobGriefing off must still stop destruction.
            // Both rules have to be on for blocks to break.
            rules.getRule(GameRules.RULE_MOBGRIEFING).set(false, level.getServer());
            BossTerrainDamage.destroy(owner, center.getCenter(), 3.0D, BossTerrainDamage.Technique.PURPLE);
            helper.assertTrue(level.getBlockState(positions[0]).is(Blocks.STONE), "mobGriefing must still prevent erasure");
            rules.getRule(GameRules.RULE_MOBGRIEFING).set(true, level.getServer());

            // The blocks are reset before each technique. Expected results: stone breaks for every
            // technique, iron ore breaks for all but BLUE, ancient debris and obsidian break only
            // for PURPLE, and bedrock, the chest and water are never touched.
            for (var technique : BossTerrainDamage.Technique.values()) {
                for (int i = 0; i < blocks.length; i++) level.setBlockAndUpdate(positions[i], blocks[i].defaultBlockState());
                BossTerrainDamage.destroy(owner, center.getCenter(), 3.0D, technique);
                helper.assertTrue(level.getBlockState(positions[0]).isAir(), "Every technique should break stone: " + technique);
                helper.assertTrue(level.getBlockState(positions[1]).isAir() == (technique != BossTerrainDamage.Technique.BLUE),
                    "Red and Maximum Blue must break harder blocks than Blue");
                for (int i = 2; i <= 3; i++) helper.assertTrue(level.getBlockState(positions[i]).isAir() == (technique == BossTerrainDamage.Technique.PURPLE),
                    "Only Purple should erase ancient debris and obsidian");
                for (int i = 4; i < blocks.length; i++) helper.assertTrue(level.getBlockState(positions[i]).is(blocks[i]),
                    "Bedrock, containers and fluids must be protected: " + technique);
            }

            // Fills a 7x7x7 cube (343 blocks) with stone, so the blast at radius 3.5 has far more
            // to break than its budget.
            int before = 0;
            for (BlockPos position : BlockPos.betweenClosed(center.offset(-3, -3, -3), center.offset(3, 3, 3))) {
                level.setBlockAndUpdate(position, Blocks.STONE.defaultBlockState());
                before++;
            }
            BossTerrainDamage.destroy(owner, center.getCenter(), 3.5D, BossTerrainDamage.Technique.MAX_BLUE);
            int remaining = 0;
            for (BlockPos position : BlockPos.betweenClosed(center.offset(-3, -3, -3), center.offset(3, 3, 3))) {
                if (level.getBlockState(position).is(Blocks.STONE)) remaining++;
            }
            // Exactly 96 blocks must go, which shows that destruction stops at a fixed cap instead
            // of clearing the whole radius.
            helper.assertTrue(before - remaining == 96, "Maximum Blue must stop at its block budget in solid terrain");
        } finally {
            // Gamerules apply to the whole level, so restoring them here keeps any failure from
            // leaking into other tests.
            rules.getRule(TBGameRules.BOSS_BLOCK_DAMAGE).set(oldBoss, level.getServer());
            rules.getRule(GameRules.RULE_MOBGRIEFING).set(oldGrief, level.getServer());
            owner.discard();
        }
        helper.succeed();
    }

    @GameTest(template = "combat_wand", batch = "oppressor_releases", timeoutTicks = 40)
    public static void realAttacksHonorRuleAndPurpleDealsStrongerSingleHit(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        GameRules rules = level.getGameRules();
        boolean oldBoss = rules.getBoolean(TBGameRules.BOSS_BLOCK_DAMAGE);
        boolean oldGrief = rules.getBoolean(GameRules.RULE_MOBGRIEFING);
        try {
            rules.getRule(GameRules.RULE_MOBGRIEFING).set(true, level.getServer());
            // Each move is tried first with terrain damage off and then on, making eight real
            // attacks in total.
            for (var move : new OppressorMove[]{OppressorMove.BLUE, OppressorMove.RED, OppressorMove.MAX_BLUE, OppressorMove.HOLLOW_PURPLE}) {
                for (boolean enabled : new boolean[]{false, true}) {
                    rules.getRule(TBGameRules.BOSS_BLOCK_DAMAGE).set(enabled, level.getServer());
                    // The floor is rebuilt each round, so a block erased in one round cannot make
                    // the next round's check pass.
                    for (int x = 0; x <= 8; x++) for (int z = 0; z <= 8; z++) helper.setBlock(x, 1, z, Blocks.STONE);
                    var marker = helper.absolutePos(new BlockPos(4, 1, 6));
                    Cow victim = helper.spawn(EntityType.COW, new BlockPos(4, 2, 6));
                    victim.setNoAi(true);
                    victim.setNoGravity(true);
                    victim.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10000.0D);
                    victim.setHealth(10000.0F);
                    // Registering the cow's UUID before the attack starts means the listener
                    // captures every spatial hit it takes.
                    PURPLE_HITS.put(victim.getUUID(), new ArrayList<>());
                    OppressorEntity boss = TBEntities.OPPRESSOR.get().create(level);
                    var at = helper.absoluteVec(new Vec3(4.5D, 2.0D, 1.5D));
                    boss.setPos(at);
                    boss.setNoAi(true);
                    // This uses awaken(true) rather than the timed awaken(false) sequence covered
                    // in the pacing tests.
                    boss.awaken(true);
                    boss.setTarget(victim);
                    try {
                        helper.assertTrue(boss.beginMove(move, victim), "The real attack must start");
                        // 100 steps are enough for each of the four moves to reach its release
                        // within this test.
                        for (int tick = 0; tick < 100; tick++) boss.tickAbilityTest();

                        // The floor block under the cow must be gone exactly when BossBlockDamage
                        // is on.
                        helper.assertTrue(level.getBlockState(marker).isAir() == enabled,
                            "Terrain toggle must control real release: " + move + " enabled=" + enabled);
                        if (move == OppressorMove.HOLLOW_PURPLE) {
                            // The expected hit is seven times the boss's base damage plus a 20%
                            // share from healthShare for the cow. A tolerance of 1.0 allows for
                            // float rounding.
                            float expected = boss.baseDamage() * 7.0F + BossSupport.healthShare(victim, 0.20F);
                            var hits = PURPLE_HITS.get(victim.getUUID());
                            helper.assertTrue(hits.size() == 1 && Math.abs(hits.getFirst() - expected) < 1.0F && victim.getHealth() < 10000.0F,
                                "Purple must deliver its doubled spatial hit once per victim; hits=" + hits + " expected=" + expected);
                        }
                    } finally {
                        // Cleanup runs even when an assert fails, so no tracked UUID, cow or boss
                        // carries over into the next round.
                        PURPLE_HITS.remove(victim.getUUID());
                        boss.discard();
                        victim.discard();
                    }
                }
            }
        } finally {
            rules.getRule(TBGameRules.BOSS_BLOCK_DAMAGE).set(oldBoss, level.getServer());
            rules.getRule(GameRules.RULE_MOBGRIEFING).set(oldGrief, level.getServer());
        }
        helper.succeed();
    }

}
