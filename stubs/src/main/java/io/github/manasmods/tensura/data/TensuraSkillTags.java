// Stand-in (stubs/) for Tensura's TensuraSkillTags: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.data;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class TensuraSkillTags {
    /** Skills that cannot be taken by plundering or copying. */
    public static final TagKey<ManasSkill> NO_PLUNDERING =
            TagKey.create(SkillRegistry.KEY, ResourceLocation.fromNamespaceAndPath("tensura", "no_plundering"));

    static {
        ExtraSkills.LAW_MANIPULATION.get();
        SkillRegistry.REGISTRY.bindTag(NO_PLUNDERING, ExtraSkills.LAW_MANIPULATION.getId());
    }

    private TensuraSkillTags() {
    }
}
