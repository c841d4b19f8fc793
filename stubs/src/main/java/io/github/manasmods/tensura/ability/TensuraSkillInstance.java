// Stand-in (stubs/) for Tensura's TensuraSkillInstance: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

/** The instance Tensura's own skills create. */
public class TensuraSkillInstance extends ManasSkillInstance {
    public TensuraSkillInstance(ManasSkill skill) {
        super(skill);
    }

    public int getMaxMastery() {
        return getSkill().getMaxMastery();
    }
}
