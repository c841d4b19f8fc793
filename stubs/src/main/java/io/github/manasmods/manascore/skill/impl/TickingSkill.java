// Stand-in (stubs/) for ManasCore's TickingSkill: only the members the mod calls; see README.md.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;

/** A skill being held on a key: it counts the ticks it has been held. */
public class TickingSkill {
    private final ManasSkill skill;
    private final int keyNumber;
    private final int mode;
    private int duration;

    public TickingSkill(ManasSkill skill, int keyNumber, int mode) {
        this.skill = skill;
        this.keyNumber = keyNumber;
        this.mode = mode;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public int getMode() {
        return mode;
    }

    public int getDuration() {
        return duration;
    }

    public boolean matches(ManasSkill skill, int mode) {
        return this.skill == skill && this.mode == mode;
    }

    public boolean matches(ManasSkill skill, int mode, int keyNumber) {
        return matches(skill, mode) && this.keyNumber == keyNumber;
    }

    /** One held tick; false once the skill is gone or its hold ends. */
    public boolean tick(SkillStorage storage, LivingEntity entity) {
        Optional<ManasSkillInstance> instance = storage.getSkill(skill);
        if (instance.isEmpty() || !instance.get().canInteractSkill(entity)) return false;
        return skill.onHeld(instance.get(), entity, duration++, mode);
    }

    public static boolean isTickingSkill(LivingEntity entity, ManasSkill skill) {
        for (TickingSkill held : SkillAPI.getSkillsFrom(entity).getHeldSkills()) {
            if (held.getSkill() == skill) return true;
        }
        return false;
    }
}
