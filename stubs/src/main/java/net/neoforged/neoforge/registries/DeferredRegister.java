// Stand-in (stubs/) for NeoForge's DeferredRegister: only the members the mod calls; see README.md.
package net.neoforged.neoforge.registries;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

/**
 * Entries of one registry and namespace; their suppliers run when the host posts the RegisterEvent
 * of that registry on the mod bus this register was attached to.
 */
public class DeferredRegister<T> {
    private static final Set<ResourceKey<? extends Registry<?>>> REGISTRY_KEYS = new LinkedHashSet<>();

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ?>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
        REGISTRY_KEYS.add(registryKey);
    }

    /** For the host: the registries that have deferred registers, in the order they were created. */
    public static Set<ResourceKey<? extends Registry<?>>> registryKeys() {
        // Not part of NeoForge: the host reads this set to post a RegisterEvent for each registry
        // that some deferred register targets.
        return Collections.unmodifiableSet(REGISTRY_KEYS);
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry.key(), namespace);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        // This is stricter than NeoForge, which refuses new entries only once the RegisterEvent
        // has fired. Here any register call after register(bus) throws, even before that event is
        // posted.
        if (attached)
            throw new IllegalStateException("Cannot register " + name + " after the register was attached to a bus");
        DeferredHolder<T, I> holder = createHolder(registryKey, ResourceLocation.fromNamespaceAndPath(namespace, name));
        if (entries.putIfAbsent(holder, supplier) != null)
            throw new IllegalArgumentException("Duplicate registration " + name);
        return holder;
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceKey<? extends Registry<T>> registryKey,
            ResourceLocation id) {
        return DeferredHolder.create(registryKey, id);
    }

    public void register(IEventBus bus) {
        if (attached)
            throw new IllegalStateException("This register is already attached to a bus");
        attached = true;
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        Registry<T> registry = event.getRegistry(registryKey);
        if (registry == null)
            return;
        entries.forEach((holder, supplier) ->
                holder.bind(Registry.registerForHolder(registry, holder.getId(), supplier.get())));
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) {
            return (DeferredItem<I>) super.register(name, supplier);
        }

        @Override
        protected <I extends Item> DeferredHolder<Item, I> createHolder(ResourceKey<? extends Registry<Item>> registryKey,
                ResourceLocation id) {
            return DeferredItem.createItem(id);
        }
    }
}
