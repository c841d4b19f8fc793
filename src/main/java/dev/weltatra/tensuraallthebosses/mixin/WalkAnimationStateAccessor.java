/*
 * Exposes read and write access to WalkAnimationState's speedOld and position fields. Each field
 * gets a getter and a setter, under the names previousSpeed and position.
 */
package dev.weltatra.tensuraallthebosses.mixin;

import net.minecraft.world.entity.WalkAnimationState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(WalkAnimationState.class)
public interface WalkAnimationStateAccessor {
    @Accessor("speedOld") float tensuraallthebosses$previousSpeed();
    @Accessor("speedOld") void tensuraallthebosses$previousSpeed(float value);
    @Accessor("position") float tensuraallthebosses$position();
    @Accessor("position") void tensuraallthebosses$position(float value);
}
