// Stand-in (stubs/) for Minecraft's Item: only the members the mod calls; see README.md.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final Map<DataComponentType<?>, Object> components;
    @Nullable private String descriptionId;

    public Item(Properties properties) {
        this.components = Map.copyOf(properties.components);
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The default data every new stack of this item starts with. */
    public Map<DataComponentType<?>, Object> components() {
        return this.components;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public String getDescriptionId() {
        if (this.descriptionId == null) {
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(this);
            // An unregistered item gets item.unregistered here, not the game's
            // item.unregistered_sadface.
            this.descriptionId = key == null ? "item.unregistered" : "item." + key.getNamespace() + "." + key.getPath().replace('/', '.');
        }
        return this.descriptionId;
    }

    public String getDescriptionId(ItemStack stack) {
        return this.getDescriptionId();
    }

    public Component getDescription() {
        return Component.translatable(this.getDescriptionId());
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(this.getDescriptionId(stack));
    }

    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    /**
     * Always passes here; the game's item starts eating instead when the stack has a food
     * component.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    /**
     * Always 0 here; the game gives an item with a food component its eating time.
     */
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 0;
    }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? super.toString() : key.toString();
    }

    /** The context a tooltip is built in; the host has only the empty one and one per level. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };

        /**
         * Carries nothing here, while the game's context gives access to the level's registries
         * and map data.
         */
        static TooltipContext of(@Nullable Level level) {
            return level == null ? EMPTY : new TooltipContext() {
            };
        }
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties() {
            // Only stack size and rarity are defaults here; the game also gives every item empty
            // lore, enchantments and attribute modifiers and a zero repair cost.
            this.components.put(DataComponents.MAX_STACK_SIZE, 64);
            this.components.put(DataComponents.RARITY, Rarity.COMMON);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            this.components.put(type, value);
            return this;
        }

        public Properties stacksTo(int size) {
            return this.component(DataComponents.MAX_STACK_SIZE, size);
        }

        public Properties durability(int damage) {
            this.component(DataComponents.MAX_DAMAGE, damage);
            this.component(DataComponents.MAX_STACK_SIZE, 1);
            return this.component(DataComponents.DAMAGE, 0);
        }

        public Properties rarity(Rarity rarity) {
            return this.component(DataComponents.RARITY, rarity);
        }

        public Properties jukeboxPlayable(ResourceKey<JukeboxSong> song) {
            return this.component(DataComponents.JUKEBOX_PLAYABLE, new JukeboxPlayable(song, true));
        }
    }
}
