/*
 * Checks the awakening stick's attack handling with a mock survival-mode player. One hit must
 * awaken each of twelve boss types at once, even when the boss is invulnerable. Further hits on an
 * awakened boss must change nothing. Ordinary mobs must take no damage, and a plain stick must
 * keep its usual attack event.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;
import dev.weltatra.tensuraallthebosses.registry.TBItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tensuraallthebosses_awakening_stick")
@PrefixGameTestTemplate(false)
public final class AwakeningStickTests {
	private static Player wielder(GameTestHelper helper) {
		// Each test builds its own player holding exactly one stick; the count check later depends
		// on that single stack.
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TBItems.AWAKENING_STICK.get()));
		return player;
	}

	@GameTest(template = "tensuraallthebosses:combat_wand", timeoutTicks = 40)
	public static void attacksInstantlyAwakenEveryBossAndRepeatedHitsDoNothing(GameTestHelper helper) {
		helper.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);
		Player player = wielder(helper);
		List<EntityType<? extends Mob>> types = List.of(
				TBEntities.ANALYST.get(), TBEntities.BERSERK.get(), TBEntities.SETSUNA.get(),
				TBEntities.NOELLE.get(), TBEntities.CHOSEN_ONE.get(), TBEntities.FLOWERY.get(),
				TBEntities.OPPRESSOR.get(), TBEntities.MURDERER.get(), TBEntities.CHANGELING.get(),
				TBEntities.MARTIAL_MASTER.get(), TBEntities.OBSERVER.get(), TBEntities.SNIPER.get());
		for (EntityType<? extends Mob> type : types) {
			// Every boss spawns at the same spot and is discarded before the next spawns, so only
			// one boss is there at a time.
			Mob mob = helper.spawn(type, new BlockPos(4, 2, 4));
			mob.setNoAi(true);
			// Making the boss invulnerable shows that awakening happens in the attack handling
			// itself, not through damage being applied.
			mob.setInvulnerable(true);
			AwakenableBoss boss = (AwakenableBoss) mob;
			helper.assertTrue(!boss.isAwakened(), "Boss must start in base form: " + type);
			player.attack(mob);
			helper.assertTrue(boss.isAwakened(), "The attack must awaken even an invulnerable boss immediately: " + type);
			// Setting half of max health (for example 400 becomes 200) gives a value that any
			// damage or reinitialisation of the awakened boss would change.
			float health = mob.getMaxHealth() / 2.0F;
			mob.setHealth(health);
			player.attack(mob);
			helper.assertTrue(mob.getHealth() == health, "Repeated hits must neither damage nor reinitialize an awakened boss: " + type);
			// The stack count must stay at 1 after both hits, so the stick is not consumed.
			helper.assertTrue(player.getMainHandItem().getCount() == 1, "The stick must remain reusable");
			mob.discard();
		}
		helper.succeed();
	}

	@GameTest(template = "tensuraallthebosses:combat_wand", timeoutTicks = 40)
	public static void ordinaryMobsAreUnharmedAndOtherItemsKeepTheirAttacks(GameTestHelper helper) {
		Player player = wielder(helper);
		Mob mob = helper.spawn(EntityType.ZOMBIE, new BlockPos(4, 2, 4));
		mob.setNoAi(true);
		// The zombie's health is recorded before the hit; any damage from the stick would change
		// it.
		float health = mob.getHealth();
		player.attack(mob);
		helper.assertTrue(mob.getHealth() == health, "The awakening stick must not damage ordinary mobs");

		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
		// The event is posted straight to the bus instead of calling attack, so only whether the
		// listeners cancel it for a plain stick is tested.
		AttackEntityEvent event = new AttackEntityEvent(player, mob);
		NeoForge.EVENT_BUS.post(event);
		helper.assertTrue(!event.isCanceled(), "Ordinary sticks must retain normal attack behavior");
		mob.discard();
		helper.succeed();
	}
}
