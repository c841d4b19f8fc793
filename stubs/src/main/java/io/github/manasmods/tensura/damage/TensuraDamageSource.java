// Stand-in (stubs/) for Tensura's TensuraDamageSource: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.Skill;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import org.jetbrains.annotations.Nullable;

/**
 * The Tensura data every DamageSource carries (the host's DamageSource implements this). The
 * values live in a weak map keyed by the source itself.
 */
public interface TensuraDamageSource {
    Map<Object, Data> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    /** One source's Tensura values. */
    final class Data {
        @Nullable
        ManasSkillInstance abilityInstance;
        int abilityMode;
        @Nullable
        Skill.SkillType skillType;
        double magiculeCost;
        double auraCost;
        float resistanceBypassLevel;
        float barrierBypassLevel;
        boolean dodgeBypass;
        boolean spiritual;
        @Nullable
        Element element;

        Data copy() {
            Data copy = new Data();
            copy.abilityInstance = abilityInstance;
            copy.abilityMode = abilityMode;
            copy.skillType = skillType;
            copy.magiculeCost = magiculeCost;
            copy.auraCost = auraCost;
            copy.resistanceBypassLevel = resistanceBypassLevel;
            copy.barrierBypassLevel = barrierBypassLevel;
            copy.dodgeBypass = dodgeBypass;
            copy.spiritual = spiritual;
            copy.element = element;
            return copy;
        }
    }

    private Data tensura$data() {
        return DATA.computeIfAbsent(this, key -> new Data());
    }

    /** Copies this source's Tensura values onto another source. */
    default void tensura$copyTo(TensuraDamageSource other) {
        DATA.put(other, tensura$data().copy());
    }

    @Nullable
    default ManasSkillInstance tensura$getAbilityInstance() {
        return tensura$data().abilityInstance;
    }

    default void tensura$setAbilityInstance(@Nullable ManasSkillInstance instance) {
        tensura$data().abilityInstance = instance;
    }

    default int tensura$getAbilityMode() {
        return tensura$data().abilityMode;
    }

    default void tensura$setAbilityMode(int mode) {
        tensura$data().abilityMode = mode;
    }

    @Nullable
    default Skill.SkillType tensura$getSkillType() {
        return tensura$data().skillType;
    }

    default void tensura$setSkillType(@Nullable Skill.SkillType type) {
        tensura$data().skillType = type;
    }

    default double tensura$getMagiculeCost() {
        return tensura$data().magiculeCost;
    }

    default void tensura$setMagiculeCost(double cost) {
        tensura$data().magiculeCost = cost;
    }

    default double tensura$getAuraCost() {
        return tensura$data().auraCost;
    }

    default void tensura$setAuraCost(double cost) {
        tensura$data().auraCost = cost;
    }

    default float tensura$getResistanceBypassLevel() {
        return tensura$data().resistanceBypassLevel;
    }

    default void tensura$setResistanceBypassLevel(float level) {
        tensura$data().resistanceBypassLevel = level;
    }

    default float tensura$getBarrierBypassLevel() {
        return tensura$data().barrierBypassLevel;
    }

    default void tensura$setBarrierBypassLevel(float level) {
        tensura$data().barrierBypassLevel = level;
    }

    default boolean tensura$isDodgeBypass() {
        return tensura$data().dodgeBypass;
    }

    default void tensura$setDodgeBypass() {
        tensura$data().dodgeBypass = true;
    }

    default boolean tensura$isSpiritual() {
        return tensura$data().spiritual;
    }

    default void tensura$setSpiritual(boolean spiritual) {
        tensura$data().spiritual = spiritual;
    }

    @Nullable
    default Element tensura$getElement() {
        return tensura$data().element;
    }

    default void tensura$setElement(@Nullable Element element) {
        tensura$data().element = element;
    }
}
