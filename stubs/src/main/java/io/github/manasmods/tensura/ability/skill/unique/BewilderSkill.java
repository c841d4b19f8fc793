// Stand-in (stubs/) for Tensura's BewilderSkill: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/** Mode 1 bewilders the mobs within 8 blocks: mind control and the caster as temporary owner. */
public class BewilderSkill extends Skill {
    public BewilderSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide() || mode != 1) return;
        for (LivingEntity target : entity.level().getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(8.0), living -> living != entity && living.isAlive())) {
            if (TensuraEntityEvents.FORCE_TAME_EVENT.invoker().tame(target, entity, true).isFalse()) continue;
            if (!target.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL), 600, 0), entity)) continue;
            IExistence existence = TensuraStorages.getExistenceFrom(target);
            if (existence != null) {
                existence.setTemporaryOwner(entity.getUUID());
                existence.markDirty();
            }
        }
    }
}
