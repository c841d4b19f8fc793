// Stand-in (stubs/) for Minecraft's PoiTypes: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The village point types (beds, the meeting bell, job sites), registered in the point-of-interest registry. */
public final class PoiTypes {
    public static final ResourceKey<PoiType> HOME = register("home", 1, 1);
    public static final ResourceKey<PoiType> MEETING = register("meeting", 32, 6);
    public static final ResourceKey<PoiType> FARMER = register("farmer", 1, 1);
    public static final ResourceKey<PoiType> LIBRARIAN = register("librarian", 1, 1);
    public static final ResourceKey<PoiType> ARMORER = register("armorer", 1, 1);

    private static ResourceKey<PoiType> register(String name, int maxTickets, int validRange) {
        ResourceKey<PoiType> key = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, ResourceLocation.withDefaultNamespace(name));
        BuiltInRegistries.POINT_OF_INTEREST_TYPE.register(key, new PoiType(maxTickets, validRange, true));
        return key;
    }

    /** The point of interest a block is: a bell is a meeting point. */
    public static Optional<Holder<PoiType>> forState(BlockState state) {
        return state.is(Blocks.BELL) ? Optional.of(BuiltInRegistries.POINT_OF_INTEREST_TYPE.getHolderOrThrow(MEETING)) : Optional.empty();
    }

    private PoiTypes() {
    }
}
