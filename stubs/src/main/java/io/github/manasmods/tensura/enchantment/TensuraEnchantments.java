// Stand-in (stubs/) for Tensura's TensuraEnchantments: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public final class TensuraEnchantments {
    static final ResourceKey<Registry<Enchantment>> REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("enchantment"));

    public static final ResourceKey<Enchantment> SEVERANCE = register("severance", 5);

    private TensuraEnchantments() {
    }

    private static ResourceKey<Enchantment> register(String name, int maxLevel) {
        ResourceKey<Enchantment> key =
                ResourceKey.create(REGISTRY, ResourceLocation.fromNamespaceAndPath("tensura", name));
        BuiltInRegistries.registry(REGISTRY).register(key,
                new Enchantment(Component.translatable("enchantment.tensura." + name), maxLevel));
        return key;
    }
}
