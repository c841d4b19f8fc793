// Stand-in (stubs/) for Minecraft's BuiltInRegistries: only the members the mod calls; see README.md.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Every registry of the host, built-in and data-driven alike, found by its key. */
public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> ALL = new ConcurrentHashMap<>();

    public static final Registry<EntityType<?>> ENTITY_TYPE = registry(Registries.ENTITY_TYPE);
    public static final Registry<Item> ITEM = registry(Registries.ITEM);
    public static final Registry<Block> BLOCK = registry(Registries.BLOCK);
    public static final Registry<MobEffect> MOB_EFFECT = registry(Registries.MOB_EFFECT);
    public static final Registry<Attribute> ATTRIBUTE = registry(Registries.ATTRIBUTE);
    public static final Registry<SoundEvent> SOUND_EVENT = registry(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = registry(Registries.PARTICLE_TYPE);
    public static final Registry<PoiType> POINT_OF_INTEREST_TYPE = registry(Registries.POINT_OF_INTEREST_TYPE);

    private BuiltInRegistries() {
    }

    /** The registry with this key, made empty on first use. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.computeIfAbsent(key.location(), k -> new MappedRegistry<>(key));
    }

    public static Registry<?> registry(ResourceLocation id) {
        return ALL.get(id);
    }
}
