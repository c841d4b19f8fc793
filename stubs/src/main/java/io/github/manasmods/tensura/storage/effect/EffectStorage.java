// Stand-in (stubs/) for Tensura's EffectStorage: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.storage.effect;

import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * One entity's effect storage. A severance wound caps health at max health minus the wound until
 * its remove time runs out; a camera shake is kept for the client while its time lasts.
 */
public class EffectStorage implements IEffect {
    private float severanceAmount;
    private int severanceRemoveTime;
    private double cameraShakeRadius;
    private float cameraShakeStrength;
    private int cameraShakeTime;

    @Override
    public float getSeveranceAmount() {
        return severanceAmount;
    }

    @Override
    public void setSeveranceAmount(float amount) {
        this.severanceAmount = Math.max(0.0F, amount);
    }

    @Override
    public int getSeveranceRemoveTime() {
        return severanceRemoveTime;
    }

    @Override
    public void setSeveranceRemoveTime(int ticks) {
        this.severanceRemoveTime = ticks;
    }

    @Override
    public void setCameraShake(double radius, float strength, int ticks) {
        this.cameraShakeRadius = radius;
        this.cameraShakeStrength = strength;
        this.cameraShakeTime = ticks;
    }

    @Override
    public void markDirty() {
    }

    /** One tick: counts down the wound and the shake, and holds health under the wound's cap. */
    public void tick(LivingEntity entity) {
        if (cameraShakeTime > 0) cameraShakeTime--;
        if (severanceAmount <= 0.0F) return;
        if (severanceRemoveTime > 0 && --severanceRemoveTime == 0) {
            severanceAmount = 0.0F;
            return;
        }
        float cap = Math.max(1.0F, entity.getMaxHealth() - severanceAmount);
        if (entity.getHealth() > cap) entity.setHealth(cap);
    }

    public void save(CompoundTag tag) {
        tag.putFloat("severanceAmount", severanceAmount);
        tag.putInt("severanceRemoveTime", severanceRemoveTime);
    }

    public void load(CompoundTag tag) {
        severanceAmount = tag.getFloat("severanceAmount");
        severanceRemoveTime = tag.getInt("severanceRemoveTime");
    }

    public static void clearSeverance(LivingEntity entity) {
        IEffect effect = TensuraStorages.getEffectFrom(entity);
        effect.setSeveranceAmount(0.0F);
        effect.setSeveranceRemoveTime(0);
        effect.markDirty();
    }

    public static void setCameraShake(LivingEntity entity, double radius, float strength, int ticks) {
        IEffect effect = TensuraStorages.getEffectFrom(entity);
        effect.setCameraShake(radius, strength, ticks);
        effect.markDirty();
    }
}
