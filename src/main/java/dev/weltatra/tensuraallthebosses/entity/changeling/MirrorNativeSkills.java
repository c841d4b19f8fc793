/*
 * Builds a list of the changeling's possible unique-skill activations against a target and returns
 * the first one that can actually fire. Candidates depend on distance to the target, the
 * changeling's active effects, its health and stored skill tags. The list is shuffled, then
 * Reflector entries are moved to the front. A held Reflector entry goes first of all when a
 * hostile projectile is close. The final filter checks each entry's cooldown and activation for
 * its mode, so callers get null when nothing qualifies.
 */
package dev.weltatra.tensuraallthebosses.entity.changeling;

import dev.architectury.registry.registries.RegistrySupplier;
import dev.weltatra.tensuraallthebosses.registry.TBSkills;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Optional;
import java.util.Random;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * Picks which of the changeling's own unique skills to use against a target.
 */
final class MirrorNativeSkills {

    /**
     * A skill, the mode index used for its cooldown and activation checks, and a held flag, which
     * is set only for the Chosen One entry and the projectile-triggered Reflector entry.
     */
    record Choice(ManasSkill skill, int mode, boolean held) {
    }

    private static boolean hasEffect(ChangelingEntity owner, RegistrySupplier<MobEffect> id) {
        return owner.hasEffect(TensuraMobEffects.getReference(id));
    }

    /**
     * Picks a random usable skill choice, trying Reflector first; returns null if nothing can be activated.
     */
    static Choice choose(ChangelingEntity owner, LivingEntity target) {
        ArrayList<Choice> choices = new ArrayList<>();
        double distance = owner.distanceTo(target);
        // Reflector mode 0 is offered only when the instance exists and its stored "echo" float is
        // above zero.
        Optional<ManasSkillInstance> reflector = SkillAPI.getSkillsFrom(owner).getSkill(UniqueSkills.REFLECTOR.get());
        if (reflector.isPresent() && reflector.get().getOrCreateTag().getFloat("echo") > 0) {
            choices.add(new Choice(UniqueSkills.REFLECTOR.get(), 0, false));
        }
        // Each effect-gated entry is left out while the owner already has that effect; for
        // example, Absolute Severance mode 0 is skipped under Severance Blade.
        if (!hasEffect(owner, TensuraMobEffects.SEVERANCE_BLADE))
            choices.add(new Choice(UniqueSkills.ABSOLUTE_SEVERANCE.get(), 0, false));
        choices.add(new Choice(UniqueSkills.ABSOLUTE_SEVERANCE.get(), 1, false));
        // Distance selects the mode: at 6 blocks Severer uses mode 1 and at 5 or closer mode 2;
        // Oppressor uses mode 0 under 4 blocks, else mode 1, and adds mode 2 under 8.
        choices.add(new Choice(UniqueSkills.SEVERER.get(), distance > 5 ? 1 : 2, false));
        choices.add(new Choice(UniqueSkills.OPPRESSOR.get(), distance < 4 ? 0 : 1, false));
        if (distance < 8) choices.add(new Choice(UniqueSkills.OPPRESSOR.get(), 2, false));
        if (!hasEffect(owner, TensuraMobEffects.SPATIAL_BLOCKADE))
            choices.add(new Choice(UniqueSkills.SUPPRESSOR.get(), 0, false));
        if (!hasEffect(owner, TensuraMobEffects.FALSIFIER))
            choices.add(new Choice(UniqueSkills.FALSIFIER.get(), 0, false));
        choices.add(new Choice(UniqueSkills.FALSIFIER.get(), 1, false));
        Optional<ManasSkillInstance> murderer = SkillAPI.getSkillsFrom(owner).getSkill(UniqueSkills.MURDERER.get());
        if (murderer.isPresent() && !murderer.get().getOrCreateTag().getBoolean("Concealing"))
            choices.add(new Choice(UniqueSkills.MURDERER.get(), 0, false));
        choices.add(new Choice(UniqueSkills.SHADOW_STRIKER.get(), distance < 4 ? 1 : 0, false));
        if (!hasEffect(owner, TensuraMobEffects.STRENGTHEN))
            choices.add(new Choice(UniqueSkills.BERSERK.get(), 0, false));
        // Berserk mode 1 needs health strictly below half of max: with 80 max health, 39 qualifies
        // and 40 does not.
        if (!hasEffect(owner, TensuraMobEffects.MAD_OGRE) && owner.getHealth() < owner.getMaxHealth() * 0.5f)
            choices.add(new Choice(UniqueSkills.BERSERK.get(), 1, false));
        if (!hasEffect(owner, TensuraMobEffects.GUARDED))
            choices.add(new Choice(UniqueSkills.GUARDIAN.get(), 1, false));
        choices.add(new Choice(UniqueSkills.CHOSEN_ONE.get(), 0, true));
        choices.add(new Choice(TBSkills.SNOWGRAVE.get(), 0, false));
        // The shuffle is seeded from the owner's own random source, so every call gives a
        // different order.
        Collections.shuffle(choices, new Random(owner.getRandom().nextLong()));
        // List.sort is stable, so Reflector entries move ahead while the remaining entries keep
        // their shuffled order.
        choices.sort(Comparator.comparingInt(choice -> choice.skill() == UniqueSkills.REFLECTOR.get() ? 0 : 1));
        // Looks for projectiles within 6 blocks of the bounding box whose owner is non-null, not
        // allied and not the changeling itself.
        boolean shot = !owner.level().getEntitiesOfClass(Projectile.class, owner.getBoundingBox().inflate(6.0),
                projectile -> projectile.getOwner() != null && !owner.isAlliedTo(projectile.getOwner())
                        && projectile.getOwner() != owner).isEmpty();
        // addFirst places the held Reflector mode 1 ahead of everything, so it wins whenever it
        // passes the filter.
        if (shot) choices.addFirst(new Choice(UniqueSkills.REFLECTOR.get(), 1, true));
        // A choice whose skill the owner lacks maps to false through orElse, so it is skipped like
        // one that is on cooldown or cannot activate.
        return choices.stream().filter(choice -> SkillAPI.getSkillsFrom(owner).getSkill(choice.skill())
                .map(instance -> !instance.onCoolDown(choice.mode())
                        && instance.canActivateSkill(owner, choice.mode())).orElse(false)).findFirst().orElse(null);
    }

    private MirrorNativeSkills() {
    }
}
