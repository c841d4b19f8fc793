// Stand-in (stubs/) for Minecraft's SpawnEggItem: only the members the mod calls; see README.md.
package net.minecraft.world.item;

import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;

/** Used on a block, spawns its entity type on the clicked face. */
public class SpawnEggItem extends Item {
    @Nullable private final EntityType<?> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(@Nullable EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    public int getColor(int tintIndex) {
        return tintIndex == 0 ? this.backgroundColor : this.highlightColor;
    }

    public EntityType<?> getType(ItemStack stack) {
        // Always the constructor's type; the game first reads the stack's entity data.
        return this.defaultType;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.getItemInHand();
        BlockPos clicked = context.getClickedPos();
        // Unlike the game, spawners are not retyped, and only air, not any collision-free block,
        // is spawned in.
        BlockPos pos = level.getBlockState(clicked).isAir() ? clicked : clicked.relative(context.getClickedFace());
        if (this.getType(stack).spawn(level, pos, MobSpawnType.SPAWN_EGG) != null) {
            stack.consume(1, context.getPlayer());
        }
        return InteractionResult.CONSUME;
    }
}
