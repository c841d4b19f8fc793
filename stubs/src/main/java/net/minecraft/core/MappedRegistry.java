// Stand-in (stubs/) for Minecraft's MappedRegistry: only the members the mod calls; see README.md.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

/** A registry keyed by id, in registration order. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Unlike Minecraft's MappedRegistry, this stub has no frozen state, so a registration is
     * accepted at any time. It also does not reject a value already registered under another id,
     * which the real class does; here the value simply maps to the newer holder.
     */
    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        Holder.Reference<T> existing = byId.get(entryKey.location());
        if (existing != null && existing.isBound()) {
            throw new IllegalStateException("Duplicate registration " + entryKey.location() + " in " + key.location());
        }
        Holder.Reference<T> ref = existing != null ? existing : new Holder.Reference<>(entryKey, null);
        ref.bindValue(value);
        byId.put(entryKey.location(), ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public @Nullable T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null || !ref.isBound() ? null : ref.value();
    }

    @Override
    public @Nullable T get(@Nullable ResourceKey<T> entryKey) {
        return entryKey == null ? null : get(entryKey.location());
    }

    @Override
    public @Nullable ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref != null && ref.isBound();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id)).filter(Holder.Reference::isBound);
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return getHolder(entryKey.location());
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return byId.values().stream().filter(Holder.Reference::isBound).toList().stream();
    }

    @Override
    public Stream<T> stream() {
        return holders().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public void bindTag(TagKey<T> tag, ResourceLocation... ids) {
        for (ResourceLocation id : ids) {
            Holder.Reference<T> ref = byId.computeIfAbsent(id, k -> new Holder.Reference<>(ResourceKey.create(key, k), null));
            ref.bindTag(tag);
        }
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
