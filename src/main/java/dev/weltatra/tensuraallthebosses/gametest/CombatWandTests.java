/*
 * Game tests for the combat wand, which pairs two mobs as forced opponents. A creative mock player
 * holding the wand "hits" mobs by posting AttackEntityEvent straight to the event bus. Each click
 * must be cancelled, so selection deals no damage. The first click on a mob selects it, and a
 * click on a different mob pairs the two. A sneaking click clears the pair. The tests check that
 * the pairing survives the mobs' own AI, overrides same-type alliance, and is released when a
 * selection is removed or an opponent dies.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;
import dev.weltatra.tensuraallthebosses.registry.TBItems;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class CombatWandTests {
    private static Player wielder(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.CREATIVE);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TBItems.WAND_OF_COMBAT.get()));
        return player;
    }

    /**
     * Posts the event directly instead of running a real attack, then asserts it was cancelled.
     * Every simulated click therefore also checks that no damaging attack went through.
     */
    private static void hit(GameTestHelper helper, Player player, Entity entity) {
        AttackEntityEvent event = new AttackEntityEvent(player, entity);
        NeoForge.EVENT_BUS.post(event);
        helper.assertTrue(event.isCanceled(), "Wand clicks must cancel the damaging attack");
    }

    @GameTest(template = "combat_wand", timeoutTicks = 60)
    public static void pairingSurvivesGuardAiAndSameTypeAlliance(GameTestHelper helper) {
        FloweryEntity first = helper.spawn(TBEntities.FLOWERY.get(), new BlockPos(1, 2, 1));
        FloweryEntity second = helper.spawn(TBEntities.FLOWERY.get(), new BlockPos(5, 2, 1));
        // Invulnerability keeps the pair alive through 25 ticks of fighting, so the targets can
        // still be inspected afterwards.
        first.setInvulnerable(true);
        second.setInvulnerable(true);
        Player player = wielder(helper);
        float health = first.getHealth();

        hit(helper, player, first);
        helper.assertTrue(first.getTarget() == null, "The first click should only select");
        // A second click on the already selected mob must not pair it with itself.
        hit(helper, player, first);
        helper.assertTrue(first.getTarget() == null, "A mob cannot be paired with itself");
        hit(helper, player, second);
        helper.assertTrue(first.getHealth() == health, "Selection must not damage the mob");
        // The 25-tick wait lets the Flowery goal AI run, which could otherwise overwrite the
        // forced targets.
        helper.runAfterDelay(25L, () -> {
            helper.assertTrue(first.getTarget() == second && second.getTarget() == first,
                    "Guard AI must keep the assigned opponents");
            helper.assertTrue(first.canHit(second) && second.canHit(first),
                    "Assigned opponents can fight despite their normal alliance");
            // Sneaking turns the next click into a clear action for the whole pair.
            player.setShiftKeyDown(true);
            hit(helper, player, first);
            helper.assertTrue(first.getTarget() == null && second.getTarget() == null,
                    "Clearing should release both sides of the pair");
            helper.assertTrue(first.isAlliedTo(second), "Normal alliance must return after clearing");
            helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 60)
    public static void aiRetargetingAndDeadSelection(GameTestHelper helper) {
        Mob first = helper.spawn(EntityType.ZOMBIE, new BlockPos(1, 2, 1));
        Mob second = helper.spawn(EntityType.ZOMBIE, new BlockPos(5, 2, 1));
        Mob third = helper.spawn(EntityType.ZOMBIE, new BlockPos(3, 2, 5));
        // With AI off, targets change only through the wand or the explicit setTarget calls below.
        first.setNoAi(true);
        second.setNoAi(true);
        third.setNoAi(true);
        Player player = wielder(helper);

        hit(helper, player, first);
        // The selected mob is removed, so the next click must start a fresh selection instead of
        // pairing with the stale one.
        first.discard();
        hit(helper, player, second);
        helper.assertTrue(second.getTarget() == null, "A removed first selection must be replaced");
        hit(helper, player, third);
        // Clearing the target by hand must be overridden by the forced pairing. Third's own call
        // to target second agrees with the pair.
        second.setTarget(null);
        third.setTarget(second);
        helper.assertTrue(second.getTarget() == third, "Normal AI cannot clear the assigned opponent");
        third.kill();
        // Two ticks gives the death time to be processed before the pairing is expected to stop
        // forcing the target.
        helper.runAfterDelay(2L, () -> {
            second.setTarget(null);
            helper.assertTrue(second.getTarget() == null, "A dead opponent must release the forced target");
            helper.succeed();
        });
    }

}
