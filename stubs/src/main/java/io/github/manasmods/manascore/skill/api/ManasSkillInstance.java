// Stand-in (stubs/) for ManasCore's ManasSkillInstance: only the members the mod calls; see README.md.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import java.util.Arrays;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/** One entity's copy of a skill: mastery, toggle, per-mode cooldowns, remove time and a tag. */
public class ManasSkillInstance {
    private final ManasSkill skill;
    private double mastery;
    private boolean toggled;
    private int[] coolDowns;
    private int removeTime = -1;
    @Nullable
    private CompoundTag tag;
    @Nullable
    private Skills owningStorage;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
        this.coolDowns = new int[Math.max(1, skill.getModes(this))];
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public ResourceLocation getSkillId() {
        return skill.getRegistryName();
    }

    public boolean is(TagKey<ManasSkill> tagKey) {
        Holder<ManasSkill> holder = SkillRegistry.holderOf(skill);
        return holder != null && holder.is(tagKey);
    }

    public ManasSkillInstance copy() {
        ManasSkillInstance copy = skill.createDefaultInstance();
        copy.mastery = mastery;
        copy.toggled = toggled;
        copy.coolDowns = Arrays.copyOf(coolDowns, coolDowns.length);
        copy.removeTime = removeTime;
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    public double getMastery() {
        return mastery;
    }

    public void setMastery(double mastery) {
        this.mastery = mastery;
        markDirty();
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
        markDirty();
    }

    private int slot(int mode) {
        if (mode >= coolDowns.length) coolDowns = Arrays.copyOf(coolDowns, mode + 1);
        return Math.max(0, mode);
    }

    public int getCoolDown(int mode) {
        int slot = slot(mode);
        return coolDowns[slot];
    }

    public void setCoolDown(int coolDown, int mode) {
        int slot = slot(mode);
        coolDowns[slot] = Math.max(0, coolDown);
        markDirty();
    }

    public void setCoolDowns(int coolDown) {
        Arrays.fill(coolDowns, Math.max(0, coolDown));
        markDirty();
    }

    public boolean onCoolDown(int mode) {
        return getCoolDown(mode) > 0;
    }

    /** Counts every cooldown down by one tick. */
    public void decreaseCoolDowns() {
        for (int i = 0; i < coolDowns.length; i++) {
            if (coolDowns[i] > 0) coolDowns[i]--;
        }
    }

    public int getRemoveTime() {
        return removeTime;
    }

    public void setRemoveTime(int removeTime) {
        this.removeTime = removeTime;
        markDirty();
    }

    public boolean isTemporarySkill() {
        return removeTime != -1;
    }

    @Nullable
    public CompoundTag getTag() {
        return tag;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void setOwningStorage(@Nullable Skills storage) {
        this.owningStorage = storage;
    }

    /**
     * Empty in this stub, so no setter ever flags the instance as changed; in ManasCore this marks
     * the instance dirty so the change is saved and synced.
     */
    public void markDirty() {
    }

    public boolean canInteractSkill(LivingEntity entity) {
        return skill.canInteractSkill(this, entity);
    }

    public boolean canActivateSkill(LivingEntity entity, int mode) {
        return mode >= 0 && mode < Math.max(1, skill.getModes(this)) && !onCoolDown(mode)
                && canInteractSkill(entity);
    }

    public void onPressed(LivingEntity entity, int keyNumber, int mode) {
        skill.onPressed(this, entity, keyNumber, mode);
    }

    public void removeAttributeModifiers(LivingEntity entity, int mode) {
        skill.removeAttributeModifiers(this, entity, mode);
    }

    public CompoundTag toNBT() {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("skill", String.valueOf(getSkillId()));
        nbt.putDouble("mastery", mastery);
        nbt.putBoolean("toggled", toggled);
        nbt.putIntArray("coolDowns", coolDowns);
        nbt.putInt("removeTime", removeTime);
        if (tag != null) nbt.put("tag", tag.copy());
        return nbt;
    }

    /** Rebuilds an instance from {@link #toNBT()}; null when the skill is not registered. */
    @Nullable
    public static ManasSkillInstance fromNBT(CompoundTag nbt) {
        ResourceLocation id = ResourceLocation.tryParse(nbt.getString("skill"));
        ManasSkill skill = id == null ? null : SkillRegistry.SKILLS.get(id);
        if (skill == null) return null;
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.mastery = nbt.getDouble("mastery");
        instance.toggled = nbt.getBoolean("toggled");
        int[] saved = nbt.getIntArray("coolDowns");
        if (saved.length > 0) instance.coolDowns = saved;
        instance.removeTime = nbt.getInt("removeTime");
        if (nbt.contains("tag")) instance.tag = nbt.getCompound("tag").copy();
        return instance;
    }
}
