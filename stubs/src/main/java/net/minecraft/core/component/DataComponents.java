// Stand-in (stubs/) for Minecraft's DataComponents: only the members the mod calls; see README.md.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    /**
     * Built with no codec, so this, CUSTOM_NAME, RARITY, ENCHANTMENTS and JUKEBOX_PLAYABLE count
     * as transient, though the game saves all five with a codec.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = DataComponentType.<CustomData>builder().build();
    public static final DataComponentType<Integer> MAX_STACK_SIZE = DataComponentType.<Integer>builder().persistent(Codec.INT).build();
    public static final DataComponentType<Integer> MAX_DAMAGE = DataComponentType.<Integer>builder().persistent(Codec.INT).build();
    public static final DataComponentType<Integer> DAMAGE = DataComponentType.<Integer>builder().persistent(Codec.INT).build();
    public static final DataComponentType<Boolean> UNBREAKABLE = DataComponentType.<Boolean>builder().persistent(Codec.BOOL).build();
    public static final DataComponentType<Component> CUSTOM_NAME = DataComponentType.<Component>builder().build();
    public static final DataComponentType<Rarity> RARITY = DataComponentType.<Rarity>builder().build();
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = DataComponentType.<ItemEnchantments>builder().build();
    public static final DataComponentType<JukeboxPlayable> JUKEBOX_PLAYABLE = DataComponentType.<JukeboxPlayable>builder().build();
    public static final DataComponentType<Boolean> FIRE_RESISTANT = DataComponentType.<Boolean>builder().persistent(Codec.BOOL).build();

    private DataComponents() {
    }
}
