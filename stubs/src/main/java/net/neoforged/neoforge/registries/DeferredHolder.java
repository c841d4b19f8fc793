// Stand-in (stubs/) for NeoForge's DeferredHolder: only the members the mod calls; see README.md.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry entry known by its key before it exists; bound to the registry's holder on registration. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey,
            ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    /**
     * In this stub a holder is bound only through this call, made by DeferredRegister when its
     * RegisterEvent arrives. NeoForge's holder instead looks its key up in the registry when first
     * used, so here a holder made only by create stays unbound and value() throws.
     */
    void bind(Holder<R> holder) {
        this.holder = holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) value();
    }

    @Override
    public R value() {
        if (holder == null)
            throw new IllegalStateException("Registry entry not present yet: " + key.location());
        return holder.value();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public boolean isBound() {
        return holder != null && holder.isBound();
    }

    @Override
    public boolean is(ResourceLocation id) {
        return key.location().equals(id);
    }

    @Override
    public boolean is(ResourceKey<R> key) {
        return this.key == key;
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return holder != null && holder.is(tag);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        return holder == null ? Stream.empty() : holder.tags();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    /** Equal to any holder of the same key, as the registry's own holders are keyed. */
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Holder<?> h && h.unwrapKey().orElse(null) == key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
