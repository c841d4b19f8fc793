// Stand-in (stubs/) for ManasCore's SkillRegistry: only the members the mod calls; see README.md.
package io.github.manasmods.manascore.skill.impl;

import dev.architectury.registry.registries.Registrar;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/** The skill registry: entries are queued by id and built together on the first lookup. */
public final class SkillRegistry {
    public static final ResourceKey<Registry<ManasSkill>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "skills"));
    public static final MappedRegistry<ManasSkill> REGISTRY = new MappedRegistry<>(KEY);
    public static final Registrar<ManasSkill> SKILLS = new SkillRegistrar();

    private static final List<Entry<?>> PENDING = new ArrayList<>();

    private SkillRegistry() {
    }

    /** Builds and registers every queued skill. */
    public static synchronized void bindAll() {
        while (!PENDING.isEmpty()) {
            PENDING.remove(0).bind();
        }
    }

    @Nullable
    public static Holder<ManasSkill> holderOf(ManasSkill skill) {
        bindAll();
        ResourceLocation id = REGISTRY.getKey(skill);
        return id == null ? null : REGISTRY.getHolder(id).orElse(null);
    }

    private static final class Entry<E extends ManasSkill> implements RegistrySupplier<E> {
        private final ResourceLocation id;
        private final Supplier<E> factory;
        @Nullable
        private E value;

        Entry(ResourceLocation id, Supplier<E> factory) {
            this.id = id;
            this.factory = factory;
        }

        synchronized void bind() {
            if (value != null) return;
            value = factory.get();
            Registry.register(REGISTRY, id, value);
        }

        @Override
        public ResourceLocation getId() {
            return id;
        }

        @Override
        public E get() {
            if (value == null) {
                synchronized (SkillRegistry.class) {
                    PENDING.remove(this);
                    bind();
                }
            }
            return value;
        }
    }

    private static final class SkillRegistrar implements Registrar<ManasSkill> {
        @Override
        public <E extends ManasSkill> RegistrySupplier<E> register(ResourceLocation id, Supplier<E> supplier) {
            Entry<E> entry = new Entry<>(id, supplier);
            synchronized (SkillRegistry.class) {
                PENDING.add(entry);
            }
            return entry;
        }

        @Override
        @Nullable
        public ManasSkill get(ResourceLocation id) {
            bindAll();
            return REGISTRY.get(id);
        }

        @Override
        @Nullable
        public ResourceLocation getId(ManasSkill value) {
            bindAll();
            return REGISTRY.getKey(value);
        }

        @Override
        public Iterator<ManasSkill> iterator() {
            bindAll();
            return REGISTRY.iterator();
        }
    }
}
