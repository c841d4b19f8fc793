/*
 * Exposes SkillStorage's handleSkillTick as a static invoker, so mod code can run one skill tick
 * for any living entity, level and Skills set. The body is replaced when the mixin applies, so the
 * AssertionError only fires if it did not.
 */
package dev.weltatra.tensuraallthebosses.mixin;

import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Invokes ManasCore's skill tick handler for an entity. */
@Mixin(value = SkillStorage.class, remap = false)
public interface AbilitySkillTickMixin {
    @Invoker("handleSkillTick")
    static void tensuraallthebosses$tick(final LivingEntity owner, final Level level,
            final Skills skills) {
        throw new AssertionError();
    }
}
