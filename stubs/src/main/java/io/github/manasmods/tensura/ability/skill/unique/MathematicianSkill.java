// Stand-in (stubs/) for Tensura's MathematicianSkill: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.tensura.ability.skill.Skill;

public class MathematicianSkill extends Skill {
    public MathematicianSkill() {
        super(SkillType.UNIQUE);
    }
}
