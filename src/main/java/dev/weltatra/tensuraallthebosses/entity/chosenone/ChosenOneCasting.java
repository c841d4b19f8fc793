/*
 * Runs the Chosen One boss's spell casting as a start, hold and release cycle over the
 * ChosenOneSpell values. begin picks the next eligible spell round-robin from a cursor, puts its
 * magic in ability slot 0 and starts holding it. tick must run every game tick: it counts down
 * per-spell cooldowns, cancels the cast when the recipient stops fitting or 200 ticks pass, and
 * releases once the hold reaches the casting time. At most one spell is in flight, tracked by
 * current and recipient, while save and load persist cooldowns and the cursor.
 */
package dev.weltatra.tensuraallthebosses.entity.chosenone;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.skill.impl.TickingSkill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/** Owns the Chosen One's short spell queue and availability checks. */
final class ChosenOneCasting {

    private final ChosenOneEntity boss;
    /**
     * Remaining cooldown ticks per spell; a missing entry counts as 0.
     */
    private final EnumMap<ChosenOneSpell, Integer> cooldowns = new EnumMap<>(ChosenOneSpell.class);
    private ChosenOneSpell current; // magic currently held in slot 0
    /**
     * The entity the current spell is aimed at: the target for attacks, or the most wounded ally
     * or the boss itself for support.
     */
    private LivingEntity recipient;
    /**
     * age counts ticks since the current cast began; cursor is the spell index where the next
     * search starts.
     */
    private int age, cursor;

    ChosenOneCasting(final ChosenOneEntity boss) {
        this.boss = boss;
    }

    boolean active() {
        return current != null;
    }

    /**
     * Pick and begin one spell. Spells are tried round-robin from the cursor, skipping those on cooldown or not
     * fitting the situation; support spells go to the most wounded ally, or the boss itself.
     */
    boolean begin(@Nullable final LivingEntity target) {
        final List<LivingEntity> allies = boss.protectedAllies(boss.position(), 18.0D);
        // Wounded means below 70% health, poisoned or withered, and the lowest health fraction
        // wins: an ally at 10/40 (0.25) beats one at 12/20 (0.6).
        final LivingEntity wounded = allies.stream()
                .filter(a -> a.getHealth() < a.getMaxHealth() * 0.7F || a.hasEffect(MobEffects.POISON)
                        || a.hasEffect(MobEffects.WITHER))
                .min(Comparator.comparingDouble(a -> a.getHealth() / a.getMaxHealth())).orElse(null);
        final ChosenOneSpell[] all = ChosenOneSpell.values();
        for (int i = 0; i < all.length; i++) {
            // Wraps around, so with n spells and cursor c the indices c to n-1 and then 0 to c-1
            // are each tried once.
            final ChosenOneSpell spell = all[(cursor + i) % all.length];
            // && binds tighter than ||, so awakened-only spells are skipped before awakening, and
            // any spell with cooldown left is skipped.
            if (spell.awakened && !boss.isAwakened() || cooldowns.getOrDefault(spell, 0) > 0) continue;
            // Support spells always get a focus (an ally or the boss), so the null check only
            // skips attack spells when there is no target.
            final LivingEntity focus = spell.support ? (wounded != null ? wounded : boss) : target;
            if (focus == null) continue;
            if (spell == ChosenOneSpell.ANTIDOTE && !focus.hasEffect(MobEffects.POISON)) continue;
            if ((spell == ChosenOneSpell.HEALING || spell == ChosenOneSpell.HEALING_RAIN
                    || spell == ChosenOneSpell.FULL_RECOVERY) && wounded == null) continue;
            // Full Recovery needs the focus at or below 35% health: 7 of 20 qualifies and 7.1 does
            // not.
            if (spell == ChosenOneSpell.FULL_RECOVERY && focus.getHealth() > focus.getMaxHealth() * 0.35F) continue;
            if (spell == ChosenOneSpell.RECOVERY
                    && !focus.hasEffect(MobEffects.WITHER) && !focus.hasEffect(MobEffects.WEAKNESS)) continue;
            // Attack spells need the target within 32 blocks (1024 squared) and in line of sight.
            if (!spell.support && (boss.distanceToSqr(focus) > 1024.0D || !boss.getSensing().hasLineOfSight(focus)))
                continue;
            final SkillStorage storage = SkillAPI.getSkillsFrom(boss);
            final Optional<ManasSkillInstance> instance = storage.getSkill(spell.magic());
            // Skips a magic that is already ticking as a held skill, so a second hold of it is
            // never started.
            if (instance.isEmpty() || TickingSkill.isTickingSkill(boss, spell.magic())) continue;
            final IAbility ability = TensuraStorages.getAbilityFrom(boss);
            if (ability == null) continue;
            ability.setAbilitySlot(0, spell.magic(), 0);
            recipient = focus;
            current = spell;
            age = 0;
            // Aiming happens before the hold starts, so the boss faces the recipient from the
            // first tick of the cast.
            aim();
            // On success the cooldown is armed and the cursor moves just past this spell. On
            // failure current is cleared and the loop tries the next spell.
            if (storage.startHoldSkill(instance.get(), 0, 0)) {
                cooldowns.put(spell, spell.cooldown);
                cursor = (spell.ordinal() + 1) % all.length;
                return true;
            }
            current = null;
        }
        return false;
    }

    void tick() {
        // Cooldowns tick down every call, even when no spell is being cast, and never drop below
        // 0.
        cooldowns.replaceAll((spell, ticks) -> Math.max(0, ticks - 1));
        if (current == null) return;

        // The cast is cancelled when the boss lost Chosen One, the recipient is gone, the cast ran past 200 ticks,
        // or the recipient no longer fits the spell: attacks need a hittable target, support spells an ally.
        final boolean castAlive = boss.hasChosenOne() && recipient != null && recipient.isAlive();
        final boolean castFresh = ++age <= 200; // cast timeout in ticks
        // Attack spells need a hittable recipient and support spells an unhittable one, so an ally
        // who becomes hittable cancels a support cast.
        final boolean targetOk = castAlive
                && (current.support || boss.canHit(recipient))
                && (!current.support || !boss.canHit(recipient));
        if (!castFresh || !targetOk) {
            cancel();
            return;
        }
        final SkillStorage storage = SkillAPI.getSkillsFrom(boss);
        final Optional<ManasSkillInstance> instance = storage.getSkill(current.magic());
        // Cancels when the held skill is no longer ticking, for example if its hold ended outside
        // this class.
        if (instance.isEmpty() || !TickingSkill.isTickingSkill(boss, current.magic())) {
            cancel();
            return;
        }
        aim();
        // Duration of the matching held skill; stays 0 when none matches, so the release below is
        // not reached.
        int held = 0;
        for (final TickingSkill ticker : storage.getHeldSkills()) {
            if (ticker.matches(current.magic(), 0)) held = ticker.getDuration();
        }
        final int castMinimum = Math.max(1, current.magic().getCastingTime(instance.get(), boss));
        // Casting time is at least 1 tick, and Solar Beam waits 16 more: a 20-tick casting time
        // releases at a held duration of 36.
        final int requiredHold = castMinimum + (current == ChosenOneSpell.SOLAR_BEAM ? 16 : 0);
        if (held < requiredHold) return;
        storage.handleSkillRelease(instance.get(), 0, 0, false);
        current = null;
        recipient = null;
    }

    /** Faces the recipient; spells cast on the boss itself are aimed straight up. */
    private void aim() {
        // A self-cast pitches the boss straight up and lines the head yaw up with the body.
        if (recipient == boss) {
            boss.setXRot(-90.0F);
            boss.yHeadRot = boss.getYRot();
        } else if (recipient != null) {
            boss.face(recipient.getEyePosition());
        }
    }

    void cancel() {
        if (current != null) {
            final Magic magic = current.magic();
            // Removes the held entry without calling release, so the spell is not fired.
            SkillAPI.getSkillsFrom(boss).getHeldSkills().removeIf(s -> s.matches(magic, 0));
        }
        current = null;
        recipient = null;
    }

    void save(final CompoundTag tag) {
        final CompoundTag times = new CompoundTag();
        // Spells are keyed by enum name; only entries present in the map are written.
        cooldowns.forEach((spell, ticks) -> times.putInt(spell.name(), ticks));
        tag.put("ChosenSpellCooldowns", times);
        tag.putInt("ChosenSpellCursor", cursor);
    }

    /** Restores cooldowns and the cursor, clamping saved values into range. */
    void load(final CompoundTag tag) {
        // Clears any running cast first, so loaded state never carries a cast over.
        cancel();
        cooldowns.clear();
        final CompoundTag times = tag.getCompound("ChosenSpellCooldowns");
        for (final ChosenOneSpell spell : ChosenOneSpell.values())
            cooldowns.put(spell, Math.clamp(times.getInt(spell.name()), 0, 72_000));
        // Clamped into the valid index range of ChosenOneSpell values.
        cursor = Math.clamp(tag.getInt("ChosenSpellCursor"), 0, ChosenOneSpell.values().length - 1);
    }
}
