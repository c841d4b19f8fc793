// Stand-in (stubs/) for Tensura's MeleeArts: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.registry.battlewill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** Tensura's melee battlewill arts. */
public final class MeleeArts {
    public static final RegistrySupplier<Battlewill> EARTHSHATTER_KICK =
            register("earthshatter_kick", () -> new Battlewill(false, 500.0, 2.5F, 4.0));
    public static final RegistrySupplier<Battlewill> ROARING_LION_PUNCH =
            register("roaring_lion_punch", () -> new Battlewill(false, 400.0, 2.0F, 5.0));

    private MeleeArts() {
    }

    private static <T extends Battlewill> RegistrySupplier<T> register(String name, Supplier<T> skill) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
    }
}
