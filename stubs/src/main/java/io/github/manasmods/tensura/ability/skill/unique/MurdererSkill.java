// Stand-in (stubs/) for Tensura's MurdererSkill: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** Mode 0 toggles presence concealment (the "Concealing" tag and a concealment modifier). */
public class MurdererSkill extends Skill {
    private static final ResourceLocation CONCEALMENT = ResourceLocation.fromNamespaceAndPath("tensura", "murderer");

    public MurdererSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide() || mode != 0) return;
        boolean concealing = !instance.getOrCreateTag().getBoolean("Concealing");
        instance.getOrCreateTag().putBoolean("Concealing", concealing);
        AttributeInstance attribute = entity.getAttribute(TensuraAttributes.PRESENCE_CONCEALMENT);
        if (attribute != null) {
            attribute.removeModifier(CONCEALMENT);
            if (concealing) attribute.addTransientModifier(
                    new AttributeModifier(CONCEALMENT, 3.0, AttributeModifier.Operation.ADD_VALUE));
        }
        instance.markDirty();
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        AttributeInstance attribute = entity.getAttribute(TensuraAttributes.PRESENCE_CONCEALMENT);
        if (attribute != null) attribute.removeModifier(CONCEALMENT);
    }
}
