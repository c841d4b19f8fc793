// Stand-in (stubs/) for NeoForge's LivingChangeTargetEvent: only the members the mod calls; see README.md.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted on every target change; the poster sets getNewAboutToBeSetTarget() unless cancelled. */
public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    public interface ILivingTargetType {
    }

    public enum LivingTargetType implements ILivingTargetType {
        MOB_TARGET,
        BEHAVIOR_TARGET
    }

    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity originalTarget, ILivingTargetType targetType) {
        super(entity);
        this.newTarget = originalTarget;
    }

    public LivingEntity getNewAboutToBeSetTarget() {
        return newTarget;
    }

    public void setNewAboutToBeSetTarget(LivingEntity target) {
        this.newTarget = target;
    }
}
