// Stand-in (stubs/) for ManasCore's ManasSkill: only the members the mod calls; see README.md.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/** A registered skill: its id, modes and the callbacks its instances run. */
public class ManasSkill {
    public ManasSkillInstance createDefaultInstance() {
        return new ManasSkillInstance(this);
    }

    @Nullable
    public ResourceLocation getRegistryName() {
        return SkillRegistry.SKILLS.getId(this);
    }

    public int getMaxMastery() {
        return 100;
    }

    public int getModes(ManasSkillInstance instance) {
        return 1;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int current, boolean reverse) {
        int modes = Math.max(1, getModes(instance));
        return Math.floorMod(current + (reverse ? -1 : 1), modes);
    }

    public String getModeId(ManasSkillInstance instance, int mode) {
        ResourceLocation id = getRegistryName();
        return (id == null ? "unknown" : id.getPath()) + "." + mode;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
    }

    /** Runs each tick while held; false ends the hold. */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return true;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
    }

    /** Applies the modifiers this skill gives while held in this mode. */
    public void addHeldAttributeModifiers(ManasSkillInstance instance, LivingEntity entity, int mode) {
    }

    /** Removes the modifiers {@link #addHeldAttributeModifiers} applied. */
    public void removeAttributeModifiers(ManasSkillInstance instance, LivingEntity entity, int mode) {
    }

    /** The owner hits a target; false cancels the hit. */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity, LivingEntity target,
                                  DamageSource source, Changeable<Float> damage) {
        return true;
    }

    /** The owner is hit; false cancels the hit. */
    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity entity, DamageSource source,
                                  Changeable<Float> damage) {
        return true;
    }

    @Override
    public String toString() {
        ResourceLocation id = getRegistryName();
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
