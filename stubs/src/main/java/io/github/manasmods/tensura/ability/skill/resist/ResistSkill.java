// Stand-in (stubs/) for Tensura's ResistSkill: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.ability.skill.resist;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import java.util.function.Predicate;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * A resistance (half damage) or nullification (no damage) against the sources it matches, while
 * toggled. A resistance bypass of 1 lifts resistance halfway; 2 lifts both.
 */
public class ResistSkill extends Skill {
    public enum ResistType {
        RESISTANCE, NULLIFICATION
    }

    /** The host's switch for Tensura's rule that turns nullifications into resistances. */
    public static boolean nullificationDisabled;

    private final ResistType resistType;
    private final Predicate<DamageSource> resists;

    public ResistSkill(ResistType resistType, Predicate<DamageSource> resists) {
        super(SkillType.RESISTANCE);
        this.resistType = resistType;
        this.resists = resists;
    }

    public ResistType getResistType() {
        return resistType;
    }

    /** Whether this toggled skill would reduce this hit on the entity (a bypass of 2 passes all). */
    public boolean isDamageResisted(LivingEntity entity, DamageSource source, ManasSkillInstance instance) {
        return instance.isToggled() && resists.test(source) && source.tensura$getResistanceBypassLevel() < 2.0F;
    }

    public static boolean isNullificationDisabled(Level level) {
        return nullificationDisabled;
    }

    @Override
    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity entity, DamageSource source,
                                  Changeable<Float> damage) {
        if (!instance.isToggled() || damage.get() == null || !resists.test(source)) return true;
        float bypass = source.tensura$getResistanceBypassLevel();
        boolean nullify = resistType == ResistType.NULLIFICATION && !isNullificationDisabled(entity.level());
        float multiplier;
        if (bypass >= 2.0F) multiplier = 1.0F;
        else if (nullify) multiplier = 0.0F;
        else multiplier = bypass >= 1.0F ? 0.75F : 0.5F;
        damage.set(damage.get() * multiplier);
        return true;
    }
}
