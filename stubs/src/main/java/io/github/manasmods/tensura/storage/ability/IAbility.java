// Stand-in (stubs/) for Tensura's IAbility: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import org.jetbrains.annotations.Nullable;

/** An entity's ability presets: slots holding a skill and a mode. */
public interface IAbility {
    void setAbilitySlot(int slot, @Nullable ManasSkill skill, int mode);

    boolean isAbilityInActivePreset(ManasSkill skill, int mode);
}
