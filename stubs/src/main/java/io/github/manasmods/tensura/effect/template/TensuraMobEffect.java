// Stand-in (stubs/) for Tensura's TensuraMobEffect: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.effect.template;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/** A mob effect told when it ends (the host's LivingEntity calls both hooks on removal). */
public class TensuraMobEffect extends MobEffect {
    public TensuraMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    public void onEffectRemoved(LivingEntity entity, MobEffectInstance instance) {
    }

    public void onAttributeRemoved(LivingEntity entity, MobEffectInstance instance) {
    }
}
