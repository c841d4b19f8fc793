// Stand-in (stubs/) for Tensura's ProjectileArts: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.registry.battlewill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** Tensura's projectile battlewill arts. */
public final class ProjectileArts {
    public static final RegistrySupplier<Battlewill> DARK_EIGHT_PALMS =
            register("dark_eight_palms", () -> new Battlewill(true, 300.0, 0.5F, 24.0));

    private ProjectileArts() {
    }

    private static <T extends Battlewill> RegistrySupplier<T> register(String name, Supplier<T> skill) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
    }
}
