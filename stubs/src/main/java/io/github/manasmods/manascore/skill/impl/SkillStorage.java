// Stand-in (stubs/) for ManasCore's SkillStorage: only the members the mod calls; see README.md.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.Skills;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** One entity's learned skills (by id, in learning order) and the skills it holds. */
public class SkillStorage implements Skills {
    private static final Map<Entity, SkillStorage> STORAGES = Collections.synchronizedMap(new WeakHashMap<>());

    private final WeakReference<Entity> owner;
    private final Map<ResourceLocation, ManasSkillInstance> skills = new LinkedHashMap<>();
    private final List<TickingSkill> heldSkills = new ArrayList<>();

    protected SkillStorage(Entity owner) {
        this.owner = new WeakReference<>(owner);
    }

    public static SkillStorage of(Entity entity) {
        return STORAGES.computeIfAbsent(entity, SkillStorage::new);
    }

    @Nullable
    public Entity getOwner() {
        return owner.get();
    }

    @Override
    public Collection<ManasSkillInstance> getLearnedSkills() {
        return List.copyOf(skills.values());
    }

    @Override
    public boolean learnSkill(ManasSkill skill) {
        return learnSkill(skill.createDefaultInstance());
    }

    @Override
    public boolean learnSkill(ManasSkillInstance instance) {
        ResourceLocation id = instance.getSkillId();
        if (id == null || skills.containsKey(id)) return false;
        instance.setOwningStorage(this);
        skills.put(id, instance);
        if (owner.get() instanceof LivingEntity living) instance.getSkill().onLearnSkill(instance, living);
        return true;
    }

    @Override
    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        ResourceLocation id = skill.getRegistryName();
        return id == null ? Optional.empty() : getSkill(id);
    }

    @Override
    public Optional<ManasSkillInstance> getSkill(ResourceLocation id) {
        return Optional.ofNullable(skills.get(id));
    }

    @Override
    public void forgetSkill(ManasSkill skill) {
        ResourceLocation id = skill.getRegistryName();
        if (id != null) forgetSkill(id, null);
    }

    @Override
    public void forgetSkill(ResourceLocation id) {
        forgetSkill(id, null);
    }

    @Override
    public void forgetSkill(ResourceLocation id, @Nullable Component message) {
        ManasSkillInstance removed = skills.remove(id);
        if (removed == null) return;
        if (owner.get() instanceof LivingEntity living) {
            for (TickingSkill held : List.copyOf(heldSkills)) {
                if (held.getSkill() == removed.getSkill()) removed.removeAttributeModifiers(living, held.getMode());
            }
            removed.getSkill().onForgetSkill(removed, living);
        }
        heldSkills.removeIf(held -> held.getSkill() == removed.getSkill());
        removed.setOwningStorage(null);
    }

    @Override
    public boolean updateSkill(ManasSkillInstance instance, boolean sync) {
        // The sync argument is ignored in this stub, which only stores the instance; in ManasCore
        // a true sync marks the storage for sending to clients.
        ResourceLocation id = instance.getSkillId();
        if (id == null) return false;
        instance.setOwningStorage(this);
        skills.put(id, instance);
        return true;
    }

    @Override
    public List<TickingSkill> getHeldSkills() {
        return heldSkills;
    }

    /**
     * Empty in this stub, so nothing is ever flagged for syncing; in ManasCore this marks the
     * storage dirty so its changes are synced.
     */
    @Override
    public void markDirty() {
    }

    /** Presses a skill and keeps it held on that key; false if it cannot be activated. */
    public boolean startHoldSkill(ManasSkillInstance instance, int keyNumber, int mode) {
        if (!(owner.get() instanceof LivingEntity living) || !instance.canActivateSkill(living, mode)) return false;
        for (TickingSkill held : heldSkills) {
            if (held.matches(instance.getSkill(), mode, keyNumber)) return false;
        }
        instance.onPressed(living, keyNumber, mode);
        instance.getSkill().addHeldAttributeModifiers(instance, living, mode);
        heldSkills.add(new TickingSkill(instance.getSkill(), keyNumber, mode));
        return true;
    }

    /** Releases a held skill, running its release with the ticks it was held. */
    public void handleSkillRelease(ManasSkillInstance instance, int keyNumber, int mode, boolean sync) {
        int heldTicks = 0;
        for (TickingSkill held : List.copyOf(heldSkills)) {
            if (held.matches(instance.getSkill(), mode, keyNumber)) {
                heldTicks = held.getDuration();
                heldSkills.remove(held);
            }
        }
        if (owner.get() instanceof LivingEntity living) {
            instance.removeAttributeModifiers(living, mode);
            instance.getSkill().onRelease(instance, living, heldTicks, keyNumber, mode);
        }
    }

    /** One tick of an entity's skills: cooldowns, remove times, ticking skills and held skills. */
    public static void handleSkillTick(LivingEntity owner, Level level, Skills skills) {
        if (level.isClientSide() || !(skills instanceof SkillStorage storage)) return;
        for (ManasSkillInstance instance : storage.getLearnedSkills()) {
            instance.decreaseCoolDowns();
            if (instance.getRemoveTime() > 0) {
                instance.setRemoveTime(instance.getRemoveTime() - 1);
                if (instance.getRemoveTime() == 0) {
                    storage.forgetSkill(instance.getSkillId(), null);
                    continue;
                }
            }
            if (instance.canInteractSkill(owner) && instance.getSkill().canTick(instance, owner)) {
                instance.getSkill().onTick(instance, owner);
            }
        }
        storage.heldSkills.removeIf(held -> !held.tick(storage, owner));
    }

    public static void removeTickingSkill(LivingEntity entity) {
        of(entity).heldSkills.clear();
    }

    public void save(CompoundTag tag) {
        ListTag list = new ListTag();
        for (ManasSkillInstance instance : skills.values()) list.add(instance.toNBT());
        tag.put("manascore_skills", list);
    }

    public void load(CompoundTag tag) {
        if (!tag.contains("manascore_skills")) return;
        skills.clear();
        heldSkills.clear();
        ListTag list = tag.getList("manascore_skills", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            ManasSkillInstance instance = ManasSkillInstance.fromNBT(list.getCompound(i));
            if (instance != null) updateSkill(instance, false);
        }
    }
}
