// Stand-in (stubs/) for ManasCore's SkillAPI: only the members the mod calls; see README.md.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.registry.registries.Registrar;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.world.entity.Entity;

public final class SkillAPI {
    private SkillAPI() {
    }

    public static Registrar<ManasSkill> getSkillRegistry() {
        return SkillRegistry.SKILLS;
    }

    public static SkillStorage getSkillsFrom(Entity entity) {
        return SkillStorage.of(entity);
    }
}
