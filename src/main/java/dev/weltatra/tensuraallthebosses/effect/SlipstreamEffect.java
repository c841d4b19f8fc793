/*
 * Declares a beneficial effect tinted 0xD7F6FF with no tick or attribute behavior of its own.
 */
package dev.weltatra.tensuraallthebosses.effect;

import io.github.manasmods.tensura.effect.template.TensuraMobEffect;

import net.minecraft.world.effect.MobEffectCategory;

public class SlipstreamEffect extends TensuraMobEffect {
    public SlipstreamEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xD7F6FF);
    }
}
