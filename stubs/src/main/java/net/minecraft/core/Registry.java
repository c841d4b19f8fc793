// Stand-in (stubs/) for Minecraft's Registry: only the members the mod calls; see README.md.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    Holder.Reference<T> register(ResourceKey<T> key, T value);

    @Nullable T get(@Nullable ResourceLocation id);

    @Nullable T get(@Nullable ResourceKey<T> key);

    @Nullable ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    Holder<T> wrapAsHolder(T value);

    Stream<Holder.Reference<T>> holders();

    Stream<T> stream();

    /** Binds a tag to the entries with these ids (the host's tag loading). */
    void bindTag(TagKey<T> tag, ResourceLocation... ids);

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    default Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        @SuppressWarnings("unchecked")
        Registry<T> typed = (Registry<T>) registry;
        typed.register(ResourceKey.create(typed.key(), id), value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.register(ResourceKey.create(registry.key(), id), value);
    }
}
