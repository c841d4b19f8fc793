/*
 * Game tests that check addon bosses obey the subordinate command modes once an owner is written
 * straight into Tensura's existence storage. A shared setup creates every qualifying boss type,
 * confirms that ordinary taming is refused, and then injects a permanent owner. The tests switch
 * modes through SubordinateHelper and assert targeting, attack permission, sitting and wander
 * state. The movement tests spawn one or two bosses with a player from BossTamingTests. They
 * sample distance or position through chained runAfterDelay callbacks after fixed tick counts, and
 * each chain ends by discarding its entities and calling succeed.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.BossSubordinateEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryMove;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorMove;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.entity.ai.behaviour.TensuraBehaviourHelper;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tensuraallthebosses_subordinates")
@PrefixGameTestTemplate(false)
public final class BossSubordinateTests {
    /**
     * Sets the owner in the storage's permanent-owner slot instead of using setTame, which the
     * bosses refuse (see the assertion in bosses). markDirty flags the storage as changed after
     * the write.
     */
    private static void assignFutureOwner(final BossSubordinateEntity boss, final ServerPlayer owner) {
        final IExistence existence = TensuraStorages.getExistenceFrom(boss);
        existence.setPermanentOwner(owner.getUUID());
        existence.markDirty();
    }

    /**
     * Creates one entity of every registered type in the addon namespace. Only entities that are
     * both BossSubordinateEntity and AwakenableBoss and whose type is not tagged as a clone are
     * kept. Other created entities are discarded so they do not linger unspawned. Each kept boss
     * is placed at the arena centre with AI off and added to the level. The test then checks that
     * setTame(true, false) leaves it untamed and ownerless, and only after that is a permanent
     * owner injected.
     */
    private static List<BossSubordinateEntity> bosses(final GameTestHelper h, final ServerPlayer owner) {
        final var result = new ArrayList<BossSubordinateEntity>();
        for (final EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("tensuraallthebosses")) continue;
            final Entity entity = type.create(h.getLevel());
            if (entity instanceof final BossSubordinateEntity boss
                    && entity instanceof AwakenableBoss
                    && !type.is(TensuraEntityTags.CLONES)) {
                // Relative (24.5, 13, 24.5) becomes world coordinates; the .5 parts centre the
                // boss on the block.
                boss.setPos(h.absoluteVec(new Vec3(24.5D, 13.0D, 24.5D)));
                boss.setNoAi(true);
                h.getLevel().addFreshEntity(boss);
                boss.setTame(true, false);
                h.assertTrue(!boss.isTame() && boss.getOwnerUUID() == null,
                    "Public taming remains blocked before future ownership is injected");
                assignFutureOwner(boss, owner);
                result.add(boss);
            } else if (entity != null) {
                entity.discard();
            }
        }
        // The floor of 12 fails the test if the namespace or type filter silently drops boss
        // families.
        h.assertTrue(result.size() >= 12, "Every boss family must use subordinate AI");
        return result;
    }

    @GameTest(batch = "boss_subordinates", templateNamespace = "tensuraallthebosses_taming", template = "domain_arena", timeoutTicks = 40)
    public static void everyBossHonorsNativeCommandStatesAndAllies(final GameTestHelper h) {
        final var owner = BossTamingTests.player(h);
        final var bosses = bosses(h, owner);
        final var enemy = h.spawn(EntityType.ZOMBIE, new BlockPos(26, 13, 24));
        enemy.setNoAi(true);
        final var ally = h.spawn(EntityType.COW, new BlockPos(25, 13, 24));
        ally.setNoAi(true);
        // Giving the cow the same permanent owner makes it a fellow subordinate, which the ally
        // and Protect checks rely on.
        TensuraStorages.getExistenceFrom(ally).setPermanentOwner(owner.getUUID());

        for (final var boss : bosses) {
            h.assertTrue(boss.isAlliedTo(owner) && boss.isAlliedTo(ally),
                "Owners and fellow subordinates are allies for " + boss.getType());
            SubordinateHelper.setAggressive(boss);
            h.assertTrue(boss.permitsSubordinateAttack(enemy), "Aggressive permits a hostile target");
            h.assertTrue(!boss.permitsSubordinateAttack(owner) && !boss.permitsSubordinateAttack(ally),
                "Commands never permit friendly fire");
            SubordinateHelper.setStay(boss);
            // The target is set after Stay, so the assertion shows that Stay filters a target set
            // from outside, not merely that no target existed.
            boss.setTarget(enemy);
            h.assertTrue(boss.getTarget() == null && !boss.permitsSubordinateAttack(enemy),
                "Stay blocks targeting and authored area attacks");
            // Follow comes first so that Stay is cleared, and the Passive check then measures the
            // behaviour mode alone.
            SubordinateHelper.setFollow(boss);
            SubordinateHelper.setPassive(boss);
            // Recording the enemy as the boss's attacker simulates provocation, which Passive must
            // still ignore.
            boss.setLastHurtByMob(enemy);
            boss.setTarget(enemy);
            h.assertTrue(boss.getTarget() == null && !boss.permitsSubordinateAttack(enemy),
                "Passive overrides retaliation");
            SubordinateHelper.setNeutral(boss);
            h.assertTrue(!boss.permitsSubordinateAttack(enemy), "Neutral does not hunt unprovoked enemies");
            // The owner's attacker is what makes Neutral defend. It is cleared right after so that
            // the Protect check below is met only by the enemy targeting the ally.
            owner.setLastHurtByMob(enemy);
            h.assertTrue(boss.permitsSubordinateAttack(enemy), "Neutral defends the owner");
            owner.setLastHurtByMob(null);
            SubordinateHelper.setProtect(boss);
            enemy.setTarget(ally);
            h.assertTrue(boss.permitsSubordinateAttack(enemy), "Protect defends other subordinates");
            enemy.setTarget(null);
            SubordinateHelper.setWander(boss);
            // A wander position other than BlockPos.ZERO shows that a location was actually
            // recorded.
            h.assertTrue(boss.isWandering() && !boss.isOrderedToSit()
                    && !boss.getWanderPos().equals(BlockPos.ZERO),
                "Wander records the effective owner's location");
            SubordinateHelper.setFollow(boss);
            h.assertTrue(!boss.isWandering() && !boss.isOrderedToSit(), "Follow clears stay and wander");
        }
        bosses.forEach(Entity::discard);
        enemy.discard();
        ally.discard();
        owner.discard();
        h.succeed();
    }

    /**
     * Shared by the two flying follow tests; the flag picks an awakened Oppressor or a Flowery.
     * After 60 ticks of Follow, the squared distance must fall below half of its start, which
     * means the real distance drops to about 71 percent. Stay is then set, and the position is
     * captured 2 ticks later. The owner moves 6 blocks along x and 4 blocks up, and 20 ticks later
     * the boss must still be within 0.2 blocks of that spot. Follow then resumes, and after 50
     * ticks the squared distance must fall below 60 percent.
     */
    private static void flyingFollowAndStay(final GameTestHelper h, final boolean oppressor) {
        final var owner = BossTamingTests.player(h);
        final var boss = oppressor
            ? (BossSubordinateEntity) h.spawn(TBEntities.OPPRESSOR.get(), new BlockPos(14, 17, 24))
            : (BossSubordinateEntity) h.spawn(TBEntities.FLOWERY.get(), new BlockPos(14, 17, 24));
        // Only the Oppressor is awakened before ownership, and the rest of the setup is the same
        // for both bosses.
        if (oppressor) ((OppressorEntity) boss).awaken(true);
        assignFutureOwner(boss, owner);
        SubordinateHelper.setPassive(boss);
        SubordinateHelper.setFollow(boss);
        // Squared distance taken as the baseline; later comparisons are ratios of squared values.
        final double before = boss.distanceToSqr(owner);
        h.runAfterDelay(60L, () -> {
            h.assertTrue(boss.distanceToSqr(owner) < before * 0.5D,
                "Flying follow must approach the owner without relying on teleport distance");
            h.assertTrue(boss.isNoGravity() && boss.getY() > owner.getY(), "Flying subordinates remain airborne");
            SubordinateHelper.setStay(boss);
            // The 2-tick wait lets Stay take effect before the reference position is captured.
            h.runAfterDelay(2L, () -> {
                final var stayed = boss.position();
                // Moving the owner sideways and upward means a boss that kept following would
                // drift out of the tolerance.
                owner.setPos(owner.position().add(6.0D, 4.0D, 0.0D));
                h.runAfterDelay(20L, () -> {
                    // 0.04 is a squared distance, so the limit is 0.2 blocks.
                    h.assertTrue(boss.position().distanceToSqr(stayed) < 0.04D,
                        "Stay holds position in midair instead of circling or following");
                    h.assertTrue(boss.isInSittingPose() && boss.getTarget() == null,
                        "Stay has the native sitting state and no target");
                    SubordinateHelper.setFollow(boss);
                    final double distance = boss.distanceToSqr(owner);
                    h.runAfterDelay(50L, () -> {
                        h.assertTrue(boss.distanceToSqr(owner) < distance * 0.6D,
                            "Follow resumes and follows changes in owner altitude");
                        boss.discard();
                        owner.discard();
                        h.succeed();
                    });
                });
            });
        });
    }

    @GameTest(batch = "boss_subordinates", templateNamespace = "tensuraallthebosses_taming", template = "domain_arena", timeoutTicks = 160)
    public static void floweryFollowsAndStaysInTheAir(final GameTestHelper h) {
        flyingFollowAndStay(h, false);
    }

    @GameTest(batch = "boss_subordinates", templateNamespace = "tensuraallthebosses_taming", template = "domain_arena", timeoutTicks = 160)
    public static void awakenedOppressorFollowsAndStaysInTheAir(final GameTestHelper h) {
        flyingFollowAndStay(h, true);
    }

    @GameTest(batch = "boss_subordinates", templateNamespace = "tensuraallthebosses_taming", template = "domain_arena", timeoutTicks = 60)
    public static void stayInterruptsFlyingBossAttacks(final GameTestHelper h) {
        final var owner = BossTamingTests.player(h);
        final var flowery = h.spawn(
            TBEntities.FLOWERY.get(), new BlockPos(20, 16, 24));
        final var oppressor = h.spawn(
            TBEntities.OPPRESSOR.get(), new BlockPos(28, 16, 24));
        oppressor.awaken(true);
        final var enemy = h.spawn(EntityType.ZOMBIE, new BlockPos(24, 13, 24));
        enemy.setNoAi(true);
        for (final BossSubordinateEntity boss : List.of(flowery, oppressor)) {
            assignFutureOwner(boss, owner);
            SubordinateHelper.setAggressive(boss);
        }
        h.runAfterDelay(5L, () -> {
            flowery.beginMove(FloweryMove.JARONA_WINDUP, enemy);
            oppressor.beginMove(OppressorMove.BLUE, enemy);
            SubordinateHelper.setStay(flowery);
            SubordinateHelper.setStay(oppressor);
            h.runAfterDelay(10L, () -> {
                h.assertTrue(flowery.getMove() == FloweryMove.NONE
                    && oppressor.getMove() == OppressorMove.NONE,
                    "Stay cancels authored attacks, channels, and chains");
                h.assertTrue(!flowery.permitsSubordinateAttack(enemy) && !oppressor.permitsSubordinateAttack(enemy),
                    "Cancelled attacks cannot deal residual damage");
                flowery.discard();
                oppressor.discard();
                enemy.discard();
                owner.discard();
                h.succeed();
            });
        });
    }

    @GameTest(batch = "boss_subordinates", templateNamespace = "tensuraallthebosses_taming", template = "domain_arena", timeoutTicks = 100)
    public static void groundBossFollowsWithoutHuntingInPassiveMode(final GameTestHelper h) {
        // Lays stone across x 10 to 30 and z 20 to 28 at y 12, directly under the spawn height of
        // 13, so the ground boss has a surface to walk on.
        for (final BlockPos pos : BlockPos.betweenClosed(10, 12, 20, 30, 12, 28)) {
            h.setBlock(pos, Blocks.STONE);
        }
        final var owner = BossTamingTests.player(h);
        final var boss = h.spawn(
            TBEntities.NOELLE.get(), new BlockPos(14, 13, 24));
        assignFutureOwner(boss, owner);
        SubordinateHelper.setPassive(boss);
        SubordinateHelper.setFollow(boss);
        // The baseline is squared, so halving it requires the real distance to drop to about 71
        // percent.
        final double distance = boss.distanceToSqr(owner);
        h.runAfterDelay(70L, () -> {
            h.assertTrue(boss.distanceToSqr(owner) < distance * 0.5D && boss.getTarget() == null,
                "Ground bosses path toward the owner while passive");
            boss.discard();
            owner.discard();
            h.succeed();
        });
    }

    @GameTest(batch = "boss_subordinates", templateNamespace = "tensuraallthebosses_taming", template = "domain_arena", timeoutTicks = 180)
    public static void flyingFollowPathsAroundWalls(final GameTestHelper h) {
        final var owner = BossTamingTests.player(h);
        // Builds a stone wall at x 19 from y 12 to 23 across z 19 to 28. This places it between
        // the bosses spawned at x 14 and the owner at x 24.5.
        for (final BlockPos pos : BlockPos.betweenClosed(19, 12, 19, 19, 23, 28)) {
            h.setBlock(pos, Blocks.STONE);
        }
        final var flowery = h.spawn(
            TBEntities.FLOWERY.get(), new BlockPos(14, 17, 24));
        final var oppressor = h.spawn(
            TBEntities.OPPRESSOR.get(), new BlockPos(14, 18, 24));
        oppressor.awaken(true);
        for (final BossSubordinateEntity boss : List.of(flowery, oppressor)) {
            assignFutureOwner(boss, owner);
            SubordinateHelper.setPassive(boss);
            SubordinateHelper.setFollow(boss);
        }
        h.runAfterDelay(130L, () -> {
            final double wallX = h.absolutePos(new BlockPos(19, 13, 24)).getX();
            for (final BossSubordinateEntity boss : List.of(flowery, oppressor)) {
                // A boss passes only if it is more than one block beyond the wall and within 6
                // blocks of the owner (36 squared).
                h.assertTrue(boss.getX() > wallX + 1.0D && boss.distanceToSqr(owner) < 36.0D,
                    "Flying follow must navigate past a wall to reach the owner: " + boss.getType()
                        + " at " + boss.position().subtract(h.absoluteVec(Vec3.ZERO))
                        + ", distance " + boss.distanceTo(owner));
                boss.discard();
            }
            owner.discard();
            h.succeed();
        });
    }

    @GameTest(batch = "boss_subordinates", templateNamespace = "tensuraallthebosses_taming", template = "domain_arena", timeoutTicks = 160)
    public static void wanderKeepsItsAnchorAndMissingOwnerStopsFlight(final GameTestHelper h) {
        final var owner = BossTamingTests.player(h);
        final var boss = h.spawn(
            TBEntities.FLOWERY.get(), new BlockPos(24, 16, 24));
        assignFutureOwner(boss, owner);
        SubordinateHelper.setPassive(boss);
        SubordinateHelper.setWander(boss);
        final var anchor = boss.getWanderPos();
        // Moving the owner 14 blocks shows whether the anchor tracks the owner; it must not.
        owner.setPos(owner.position().add(14.0D, 0.0D, 0.0D));
        h.runAfterDelay(60L, () -> {
            // The allowed squared distance is the radius squared plus 4. For example, a radius of
            // 8 gives 68, which is about 8.25 blocks.
            final double radius = TensuraBehaviourHelper.CONFIG.tamedWanderRadius;
            h.assertTrue(boss.isWandering() && boss.getWanderPos().equals(anchor)
                    && boss.position().distanceToSqr(Vec3.atBottomCenterOf(anchor)) <= radius * radius + 4.0D,
                "Wander stays around its recorded anchor when the owner moves");
            SubordinateHelper.setFollow(boss);
            h.runAfterDelay(10L, () -> {
                // Discarding the owner after Follow resumes makes it unavailable, so the boss must
                // stop rather than fall back to its wild behaviour.
                owner.discard();
                h.runAfterDelay(2L, () -> {
                    final var stopped = boss.position();
                    h.runAfterDelay(20L, () -> {
                        h.assertTrue(boss.getTarget() == null && boss.position().distanceToSqr(stopped) < 0.04D,
                            "An unavailable owner must not restore wild patrol flight or hunting");
                        boss.discard();
                        h.succeed();
                    });
                });
            });
        });
    }
}
