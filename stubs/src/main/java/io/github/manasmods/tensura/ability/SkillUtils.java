// Stand-in (stubs/) for Tensura's SkillUtils: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.Entity;

public final class SkillUtils {
    private SkillUtils() {
    }

    public static boolean hasSkill(Entity entity, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(entity).getSkill(skill).isPresent();
    }

    public static boolean isSkillToggled(Entity entity, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(entity).getSkill(skill).map(ManasSkillInstance::isToggled).orElse(false);
    }
}
