// Stand-in (stubs/) for Tensura's UniqueSkills: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.unique.BewilderSkill;
import io.github.manasmods.tensura.ability.skill.unique.MathematicianSkill;
import io.github.manasmods.tensura.ability.skill.unique.MurdererSkill;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** Tensura's unique skills, registered by id. */
public final class UniqueSkills {
    public static final RegistrySupplier<Skill> ABSOLUTE_SEVERANCE =
            register("absolute_severance", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> ANALYST = register("analyst", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> BERSERK = register("berserk", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> BERSERKER =
            register("berserker", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<BewilderSkill> BEWILDER = register("bewilder", () -> new BewilderSkill());
    public static final RegistrySupplier<Skill> CHOSEN_ONE =
            register("chosen_one", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> FALSIFIER =
            register("falsifier", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> FIGHTER = register("fighter", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> GUARDIAN =
            register("guardian", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> MARTIAL_MASTER =
            register("martial_master", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<MathematicianSkill> MATHEMATICIAN =
            register("mathematician", () -> new MathematicianSkill());
    public static final RegistrySupplier<MurdererSkill> MURDERER = register("murderer", () -> new MurdererSkill());
    public static final RegistrySupplier<Skill> OBSERVER =
            register("observer", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> OPPRESSOR =
            register("oppressor", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> REFLECTOR =
            register("reflector", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> REVERSER =
            register("reverser", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> SEER = register("seer", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> SEVERER = register("severer", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> SHADOW_STRIKER =
            register("shadow_striker", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> SNIPER = register("sniper", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> SUPPRESSOR =
            register("suppressor", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> THROWER = register("thrower", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<Skill> UNYIELDING =
            register("unyielding", () -> new Skill(Skill.SkillType.UNIQUE));

    private UniqueSkills() {
    }

    private static <T extends Skill> RegistrySupplier<T> register(String name, Supplier<T> skill) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
    }
}
