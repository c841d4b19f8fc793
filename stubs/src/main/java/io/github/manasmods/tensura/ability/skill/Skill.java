// Stand-in (stubs/) for Tensura's Skill: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

/** A Tensura skill of one type (common, extra, unique...). */
public class Skill extends ManasSkill {
    public enum SkillType {
        COMMON, EXTRA, INTRINSIC, UNIQUE, ULTIMATE, RESISTANCE
    }

    private final SkillType type;

    public Skill(SkillType type) {
        this.type = type;
    }

    @Override
    public TensuraSkillInstance createDefaultInstance() {
        return new TensuraSkillInstance(this);
    }

    public ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        String path = id == null ? "unknown" : id.getPath();
        return ResourceLocation.fromNamespaceAndPath(id == null ? "tensura" : id.getNamespace(),
                "textures/skill/" + type.name().toLowerCase() + "/" + path + ".png");
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    /** A damage source of the given type from the entity, stamped with this skill's instance. */
    public DamageSource createSource(ManasSkillInstance instance, LivingEntity entity, ResourceKey<DamageType> type,
                                     int mode) {
        DamageSource source = entity.damageSources().source(type, entity);
        TensuraDamageSource data = source;
        data.tensura$setAbilityInstance(instance);
        data.tensura$setAbilityMode(mode);
        data.tensura$setSkillType(this.type);
        data.tensura$setMagiculeCost(getMagiculeCost(entity, instance, mode));
        data.tensura$setAuraCost(getAuraCost(entity, instance, mode));
        return source;
    }
}
