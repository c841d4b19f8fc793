// Stand-in (stubs/) for Tensura's TensuraToolItems: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.item.weapon.TensuraSwordItem;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class TensuraToolItems {
    public static final RegistrySupplier<Item> CENTIPEDE_DAGGER = register("centipede_dagger");
    public static final RegistrySupplier<Item> MOONLIGHT = register("moonlight");
    public static final RegistrySupplier<Item> SPATIAL_BLADE = register("spatial_blade");

    private TensuraToolItems() {
    }

    private static RegistrySupplier<Item> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", name);
        // In this stub each tool is a plain item that only stacks to one, with no tier, durability
        // or attack modifiers, so it hits as an empty hand does; Tensura's real swords carry their
        // own weapon stats.
        Item item = Registry.register(BuiltInRegistries.ITEM, id,
                new TensuraSwordItem(new Item.Properties().stacksTo(1)));
        return new RegistrySupplier<>() {
            @Override
            public ResourceLocation getId() {
                return id;
            }

            @Override
            public Item get() {
                return item;
            }
        };
    }
}
