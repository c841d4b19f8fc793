package dev.weltatra.tensuraallthebosses.entity;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.battle.BattleTelemetry;
import dev.weltatra.tensuraallthebosses.command.BossAbilityTesting;
import dev.weltatra.tensuraallthebosses.item.CombatWand;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 The {@link #GUARDIANS} partnership: entries fight beside each other. A partner
 that attacks one of us is remembered as a provoker for a while, and the pair
 stops counting as partners until that grudge expires. Grudges are remembered
 per (victim, attacker) pair.
  */
public final class BossCooperation {

    public static final TagKey<EntityType<?>> GUARDIANS =
            TagKey.create(Registries.ENTITY_TYPE, TensuraAllTheBosses.id("guardian_companions"));

    /** Persistent-NBT root: (partner uuid → game-tick expiry) — the provocation memory. */
    private static final String GRUDGES = "tensuraallthebosses_partner_grudges";
    /** How long a provocation is remembered. */
    private static final long MEMORY_TICKS = 6000L;

    private BossCooperation() {
    }

    private static boolean pair(Entity a, Entity b) {
        // An entity is never its own partner, even though its type is in the tag.
        return a != b && a.getType().is(GUARDIANS) && b.getType().is(GUARDIANS);
    }

    /**
     Records the provocation: the partner's attack on the victim.
     */
    public static void provoked(LivingEntity victim, @Nullable Entity attacker) {
        if (victim.level().isClientSide() || attacker == null || !pair(victim, attacker)) {
            return;
        }
        // A missing root yields an empty tag that is not attached to the entity, so it must be
        // written back at the end.
        CompoundTag tag = victim.getPersistentData().getCompound(GRUDGES);
        long now = victim.level().getGameTime();

        // The keys are copied first because removing entries while iterating the live key set
        // would fail.
        for (String key : Set.copyOf(tag.getAllKeys())) {
            // An expiry at or before now counts as expired, matching the check in partners.
            if (tag.getLong(key) <= now) {
                tag.remove(key); // expired memories don't accumulate forever
            }
        }
        // A repeat provocation resets the clock: attacked at tick 1000, the grudge lasts until
        // tick 7000.
        tag.putLong(attacker.getUUID().toString(), now + MEMORY_TICKS);
        victim.getPersistentData().put(GRUDGES, tag);
    }

    /**
     Whether the two are partners: both {@link #GUARDIANS} entries, alive, not
     forced onto each other, and neither has the other on record as a provoker.
     Testing and battle overrides take precedence.
     */
    public static boolean partners(Mob self, Entity other) {
        if (!pair(self, other) || !self.isAlive() || !other.isAlive()) {
            return false;
        }
        // Order of precedence: testing override, then battle override, then forced targets, then
        // grudges.
        Boolean controlled = BossAbilityTesting.allied(self, other);
        if (controlled != null) {
            return controlled;
        }
        controlled = BattleTelemetry.allied(self, other);
        if (controlled != null) {
            return controlled;
        }
        if (CombatWand.isForcedTarget(self, other) || other instanceof Mob mob && CombatWand.isForcedTarget(mob, self)) {
            return false;
        }
        long now = self.level().getGameTime();
        // A partner with no record reads as 0, which is never after now. Both directions are
        // checked, so a grudge held by either side breaks the pair.
        return self.getPersistentData().getCompound(GRUDGES).getLong(other.getUUID().toString()) <= now
                && other.getPersistentData().getCompound(GRUDGES).getLong(self.getUUID().toString()) <= now;
    }

    /**
     The target a helper should join: the nearest visible target of any partner
     within {@code range}, or {@code null} when the helper is under forced,
     testing or battle control.
     */
    @Nullable
    public static LivingEntity assistTarget(Mob helper, double range) {
        if (CombatWand.forcedTarget(helper) != null) {
            return null;
        }
        if (BossAbilityTesting.isActor(helper)) {
            return null;
        }
        if (BattleTelemetry.tracked(helper)) {
            return null;
        }
        LivingEntity best = null;
        // Squared distances are compared, and only targets strictly closer than range qualify.
        // Partners are searched in a box, but distance is measured from the helper.
        double bestDist = range * range;

        List<Mob> partners = helper.level().getEntitiesOfClass(Mob.class, helper.getBoundingBox().inflate(range),
                other -> partners(helper, other));

        for (Mob partner : partners) {
            LivingEntity target = partner.getTarget();
            // Skips targets that are the helper itself, dead, or allied to the helper.
            if (target == null || target == helper || !target.isAlive() || helper.isAlliedTo(target)) {
                continue;
            }
            // Creative and spectator players are never assisted against.
            if (target instanceof Player player && (player.isCreative() || player.isSpectator())) {
                continue;
            }
            double d = helper.distanceToSqr(target);
            // The helper itself must see the target; a partner's sight alone is not enough.
            if (d < bestDist && helper.getSensing().hasLineOfSight(target)) {
                bestDist = d;
                best = target;
            }
        }
        return best;
    }
}
