// Stand-in (stubs/) for Tensura's EnergyHelper: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.util;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

/** Maximum pools (the MAX_MAGICULE and MAX_AURA attributes) and paying a skill's costs. */
public final class EnergyHelper {
    private EnergyHelper() {
    }

    private static void setBase(LivingEntity entity, Holder<Attribute> attribute, double value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) instance.setBaseValue(value);
    }

    private static double value(LivingEntity entity, Holder<Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? 0.0 : instance.getValue();
    }

    public static void setMaxMagicule(LivingEntity entity, double value) {
        setBase(entity, TensuraAttributes.MAX_MAGICULE, value);
    }

    public static void setMaxAura(LivingEntity entity, double value) {
        setBase(entity, TensuraAttributes.MAX_AURA, value);
    }

    public static double getMaxMagicule(LivingEntity entity) {
        return value(entity, TensuraAttributes.MAX_MAGICULE);
    }

    public static double getMaxAura(LivingEntity entity) {
        return value(entity, TensuraAttributes.MAX_AURA);
    }

    /**
     * True if the entity cannot pay the skill's magicule and aura cost for this mode; otherwise
     * the cost is paid (creative players pay nothing) and false is returned.
     */
    public static boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, int mode) {
        ManasSkill skill = instance.getSkill();
        double magicule = 0.0;
        double aura = 0.0;
        if (skill instanceof Skill tensura) {
            magicule = tensura.getMagiculeCost(entity, instance, mode);
            aura = tensura.getAuraCost(entity, instance, mode);
        } else if (skill instanceof Magic magic) {
            magicule = magic.getMagiculeCost(entity, instance, mode);
        } else if (skill instanceof Battlewill art) {
            aura = art.getAuraCost(entity, instance, mode);
        }
        if (entity instanceof Player player && player.getAbilities().instabuild) return false;
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        if (existence == null) return magicule > 0.0 || aura > 0.0;
        if (existence.getMagicule() < magicule || existence.getAura() < aura) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable("tensura.skill.lack_energy"), true);
            }
            return true;
        }
        existence.setMagicule(existence.getMagicule() - magicule);
        existence.setAura(existence.getAura() - aura);
        existence.markDirty();
        return false;
    }
}
