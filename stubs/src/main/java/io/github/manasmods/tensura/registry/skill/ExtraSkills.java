// Stand-in (stubs/) for Tensura's ExtraSkills: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** Tensura's extra skills, registered by id. */
public final class ExtraSkills {
    public static final RegistrySupplier<Skill> GRAVITY_DOMINATION =
            register("gravity_domination", () -> new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<Skill> GRAVITY_MANIPULATION =
            register("gravity_manipulation", () -> new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<Skill> LAW_MANIPULATION =
            register("law_manipulation", () -> new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<Skill> MAGIC_SENSE =
            register("magic_sense", () -> new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<Skill> SPATIAL_DOMINATION =
            register("spatial_domination", () -> new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<Skill> SPATIAL_MANIPULATION =
            register("spatial_manipulation", () -> new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<Skill> SPATIAL_MOTION =
            register("spatial_motion", () -> new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<Skill> THOUGHT_ACCELERATION =
            register("thought_acceleration", () -> new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<Skill> UNIVERSAL_PERCEPTION =
            register("universal_perception", () -> new Skill(Skill.SkillType.EXTRA));

    private ExtraSkills() {
    }

    private static <T extends Skill> RegistrySupplier<T> register(String name, Supplier<T> skill) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
    }
}
