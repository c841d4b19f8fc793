/*
 * Turns a melee hit with the stick into an awakening request instead of an attack. The attack
 * event is cancelled whenever the main hand holds the stick. On the server, a live AwakenableBoss
 * whose canAwaken() allows it is awakened with awaken(true). Any other target only gets an
 * action-bar message.
 */
package dev.weltatra.tensuraallthebosses.item;

import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.registry.TBItems;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/** Awakens a boss by attacking it with the stick. */
@EventBusSubscriber(modid = "tensuraallthebosses")
public final class AwakeningStick extends Item {
    public AwakeningStick(Properties properties) { super(properties); }

    @Override public boolean isFoil(ItemStack stack) { return true; }
    @Override public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.tensuraallthebosses.awakening_stick.tooltip"));
    }

    @SubscribeEvent
    public static void awaken(final AttackEntityEvent event) {
        final var player = event.getEntity();
        // Only the main-hand item counts, and this check comes before cancelling, so attacks made
        // with any other item go ahead unchanged.
        if (!player.getMainHandItem().is(TBItems.AWAKENING_STICK.get())) return;
        // The hit is cancelled on both sides, so the stick never deals damage.
        event.setCanceled(true);
        // The client stops here, so messages and the awakening itself happen once, on the server.
        if (!(player.level() instanceof ServerLevel)) return;
        // Targets that are not bosses, and dead bosses, are refused with the same message.
        if (!(event.getTarget() instanceof AwakenableBoss boss) || !event.getTarget().isAlive()) {
            player.displayClientMessage(Component.translatable("tensuraallthebosses.awakening_stick.boss_only"), true);
            return;
        }
        // The boss decides for itself whether it can awaken now; refusal leaves it untouched.
        if (!boss.canAwaken()) {
            player.displayClientMessage(Component.translatable("tensuraallthebosses.awakening_stick.unavailable"), true);
            return;
        }
        boss.awaken(true);
        player.displayClientMessage(Component.translatable(
                "tensuraallthebosses.awakening_stick.awakened", event.getTarget().getDisplayName()), true);
    }
}
