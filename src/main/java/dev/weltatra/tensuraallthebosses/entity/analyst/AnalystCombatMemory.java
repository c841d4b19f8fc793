/*
 * Learns how well each spell works against each opponent so the caster can rank them. released()
 * opens a trial, damage() adds hits to the newest matching trial, and tick() closes trials after
 * 100 ticks or once the target is removed, folding them into that opponent's profile. estimate,
 * ineffective and observedDamage read those profiles. tick must be fed a rising tick counter.
 */
package dev.weltatra.tensuraallthebosses.entity.analyst;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

/**
 * 受害方记忆容量为 8，重试间隔 8 秒。无样本时按初始估值加权；首个样本后以折半
 * 权重移动旧均值。防护变化会重建档案并重置冷却。
 */
public final class AnalystCombatMemory {
    private static final int CAPACITY = 8;
    private static final int RELEASE_TRIAL = 100;
    private static final int RETRY_COOLDOWN = 160;

    /**
     * Access order means every get moves an entry to the back, so the first key is the least
     * recently used one.
     */
    private final Map<UUID, Profile> opponents = new LinkedHashMap<>(CAPACITY, 0.75F, true);
    private final ArrayList<Trial> pending = new ArrayList<>();

    private static final class Result {
        int samples;
        double damage;
        double utility;

        void add(double dealt, double control) {
            // With dealt amounts of 10, 20 and 30, damage becomes 10, then 15, then 22.5.
            double weight = samples == 0 ? 1.0D : 0.5D;
            damage += (dealt - damage) * weight;
            utility += (control - utility) * weight;
            samples++;
        }
    }

    private static final class Profile {
        final int defenses;
        int retryAt;
        final EnumMap<AnalystSpell, Result> results = new EnumMap<>(AnalystSpell.class);

        Profile(int defenses) { this.defenses = defenses; }
    }

    private static final class Trial {
        final LivingEntity target;
        final AnalystSpell spell;
        final Profile profile;
        final int expires;
        /**
         * Control already present at release is never credited to this spell.
         */
        final boolean alreadyControlled;
        double damage;
        boolean controlled;

        Trial(LivingEntity target, AnalystSpell spell, Profile profile, int tick) {
            this.target = target;
            this.spell = spell;
            this.profile = profile;
            this.expires = tick + RELEASE_TRIAL;
            this.alreadyControlled = spell.controlApplied(target);
        }
    }

    private Profile profile(LivingEntity target, int defenses) {
        Profile found = opponents.get(target.getUUID());
        // A changed defense count discards the old results; open trials still point at the old
        // profile, so their outcome lands there.
        if (found == null || found.defenses != defenses) {
            found = new Profile(defenses);
            opponents.put(target.getUUID(), found);
            // Evicts the least recently used opponent once a ninth is added.
            if (opponents.size() > CAPACITY) opponents.remove(opponents.keySet().iterator().next());
        }
        return found;
    }

    public void released(LivingEntity target, AnalystSpell spell, int defenses, int tick) {
        // Support spells never open trials.
        if (!spell.support()) pending.add(new Trial(target, spell, profile(target, defenses), tick));
    }

    public void damage(LivingEntity target, AnalystSpell spell, double amount) {
        if (amount <= 0 || !Double.isFinite(amount)) return;
        // Searches newest first, so overlapping casts of the same spell credit the latest one.
        for (int i = pending.size() - 1; i >= 0; i--) {
            Trial trial = pending.get(i);
            if (trial.target == target && trial.spell == spell) {
                trial.damage += amount;
                return;
            }
        }
    }

    public void tick(int tick) {
        pending.removeIf(trial -> {
            // Control is checked on every tick while the trial is open, so a single moment of
            // control counts.
            if (!trial.alreadyControlled && trial.spell.controlApplied(trial.target)) trial.controlled = true;
            if (tick < trial.expires && !trial.target.isRemoved()) return false;
            trial.profile.results.computeIfAbsent(trial.spell, s -> new Result())
                    .add(trial.damage, trial.controlled ? 35.0D : 0.0D);
            return true;
        });
    }

    public boolean pending(LivingEntity target, AnalystSpell spell) {
        return pending.stream().anyMatch(t -> t.target == target && t.spell == spell);
    }

    public double estimate(LivingEntity target, AnalystSpell spell, int defenses, double initial) {
        Result result = profile(target, defenses).results.get(spell);
        // Untried spells are scored 15% above their initial estimate, so they get tried.
        if (result == null) return initial * 1.15D;
        double observed = result.damage + result.utility;
        // E.g. initial 20 with one observation of 40 gives 5 + 30 = 35.
        return result.samples == 1 ? initial * 0.25D + observed * 0.75D : observed;
    }

    public boolean ineffective(LivingEntity target, AnalystSpell spell, int defenses) {
        Profile profile = profile(target, defenses);
        Result result = profile.results.get(spell);
        // A spell needs two samples and no control utility before it can be judged ineffective.
        if (result == null || result.samples < 2 || result.utility > 0.0D) return false;
        // The best damage is taken across all of this opponent's spells, this one included; with a
        // best of 50 the bar is max(2, 6) = 6.
        double best = profile.results.values().stream().mapToDouble(r -> r.damage).max().orElse(0.0D);
        return result.damage < Math.max(2.0D, best * 0.12D);
    }

    public double observedDamage(LivingEntity target, AnalystSpell spell, int defenses) {
        Result result = profile(target, defenses).results.get(spell);
        return result == null ? 0.0D : result.damage;
    }

    /**
     * A fresh profile has retryAt 0, so it allows a retry at once; each true answer starts a new
     * 160-tick wait.
     */
    public boolean retryAllowed(LivingEntity target, int defenses, int tick) {
        Profile profile = profile(target, defenses);
        if (tick < profile.retryAt) return false;
        profile.retryAt = tick + RETRY_COOLDOWN;
        return true;
    }

    /**
     * Drops every profile and open trial, so nothing learned survives.
     */
    public void clear() {
        opponents.clear();
        pending.clear();
    }
}
