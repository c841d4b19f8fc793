package dev.weltatra.tensuraallthebosses.item;

import dev.weltatra.tensuraallthebosses.worldboss.WorldBossArena;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Takes a creative player to the world boss arena, and back when used again. */
public final class WorldBossDeveloperItem extends Item {
    public WorldBossDeveloperItem(Properties properties) { super(properties); }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        // The arena checks creative mode itself; the client only plays the swing.
        if (player instanceof ServerPlayer server) WorldBossArena.use(server);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
