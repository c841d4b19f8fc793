/*
 * Registers the Snowgrave skill with ManasCore's skill registrar when this class loads and keeps
 * the returned supplier for other code.
 */
package dev.weltatra.tensuraallthebosses.registry;

import dev.architectury.registry.registries.RegistrySupplier;
import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.skill.SnowgraveSkill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

/** Skill registrations, made through ManasCore's skill registry. */
public final class TBSkills {

    /**
     * The constructor reference lets the registrar create SnowgraveSkill itself when it builds the
     * entry.
     */
    public static final RegistrySupplier<ManasSkill> SNOWGRAVE =
            SkillRegistry.SKILLS.register(TensuraAllTheBosses.id("snowgrave"), SnowgraveSkill::new);

    private TBSkills() {}

    public static void register() {
        // Touching the suppliers guarantees they self-register.
        SNOWGRAVE.getId();
    }
}
