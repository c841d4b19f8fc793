// Stand-in (stubs/) for ManasCore's Skills: only the members the mod calls; see README.md.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.skill.impl.TickingSkill;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/** The skills an entity has learned and holds. */
public interface Skills {
    Collection<ManasSkillInstance> getLearnedSkills();

    boolean learnSkill(ManasSkill skill);

    boolean learnSkill(ManasSkillInstance instance);

    Optional<ManasSkillInstance> getSkill(ManasSkill skill);

    Optional<ManasSkillInstance> getSkill(ResourceLocation id);

    void forgetSkill(ManasSkill skill);

    void forgetSkill(ResourceLocation id);

    void forgetSkill(ResourceLocation id, @Nullable Component message);

    boolean updateSkill(ManasSkillInstance instance, boolean sync);

    List<TickingSkill> getHeldSkills();

    void markDirty();
}
