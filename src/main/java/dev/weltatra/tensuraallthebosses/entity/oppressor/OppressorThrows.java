package dev.weltatra.tensuraallthebosses.entity.oppressor;

import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.BossTerrainDamage;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Everything that physically moves a victim for the Oppressor: gravity throws, wall hurls, ground
 * spikes, downward slams, and pile-ups. The boss keeps the victim under its own control while
 * carrying them, then hands forward momentum to the normal physics; impacts read like megaton
 * hits (ripple + brick burst + craters).
 */
final class OppressorThrows {
    private static final int WALL_SEARCH = 14;

    private final OppressorEntity boss;
    private final List<Flight> flights = new ArrayList<>();
    /**
     * Victim UUID to the boss tick when the pin ends.
     */
    private final Map<UUID, Integer> pinned = new HashMap<>();

    OppressorThrows(OppressorEntity boss) {
        this.boss = boss;
    }

    private static final class Flight {
        final LivingEntity victim;
        Vec3 dir;            // unit travel direction, including any vertical part of the launch
        final double speed;
        final int carry;     // ticks spent riding the boss's hand before release
        final float impact;  // force banked for the landing
        final boolean spike; // slams the ground the moment the drop is released
        final int depth;     // chain depth; depth 0 hits hardest
        final Set<UUID> bowled = new HashSet<>();
        int age;
        int life;

        Flight(LivingEntity victim, Vec3 dir, double speed, int carry, int life, float impact, boolean spike, int depth) {
            this.victim = victim;
            this.dir = dir;
            this.speed = speed;
            this.carry = carry;
            this.life = life;
            this.impact = impact;
            this.spike = spike;
            this.depth = depth;
        }
    }

    /** Horizontal-ish throw along a direction: the wide sweeping throw. */
    void fling(LivingEntity victim, Vec3 dir, double speed, float impact) {
        start(victim, dir, speed, 6, 22, impact, false, 0);
    }

    /** Hurl toward the best wall found around the victim, away from {@code from}; falls back to a ground spike. */
    void hurlAtWall(LivingEntity victim, Vec3 from, double speed, float impact) {
        Vec3 dir = findWall(victim, from);
        if (dir != null) {
            start(victim, dir, speed, 10, 24, impact, false, 0);
        } else {
            // The fallback spike hits 15% harder.
            spike(victim, impact * 1.15F);
        }
    }

    /** Ground spike: slams the victim to the floor and detonates there. */
    void spike(LivingEntity victim, float impact) {
        // Short rise, then the flight turns straight down and drives the victim into the floor.
        start(victim, new Vec3(0, 1.0, 0), 1.3, 6, 30, impact, true, 0);
    }

    /** Drives the victim straight down; impact on landing. */
    void slam(LivingEntity victim, double speed, float impact) {
        start(victim, new Vec3(0, -1.0, 0), speed, 8, 16, impact, false, 0);
    }

    private void start(LivingEntity victim, Vec3 dir, double speed, int carry, int life, float impact,
                       boolean spike, int depth) {
        // A victim holds at most one flight; a new throw replaces the old one and lifts any pin.
        flights.removeIf(f -> f.victim == victim);
        pinned.remove(victim.getUUID());
        Flight flight = new Flight(victim, dir.normalize(), speed, carry, life, impact, spike, depth);
        flights.add(flight);
        push(victim, flight.dir.scale(speed));
    }

    /** Marks the victim as pinned for the given number of ticks. */
    void pin(LivingEntity victim, int ticks) {
        // Stores an absolute end tick; isPinned holds while that tick is still ahead.
        pinned.put(victim.getUUID(), boss.tickCount + ticks);
    }

    boolean isFlying(LivingEntity victim) {
        for (Flight f : flights) {
            if (f.victim == victim) {
                return true;
            }
        }
        return false;
    }

    boolean isPinned(@Nullable LivingEntity victim) {
        if (victim == null) {
            return false;
        }
        Integer until = pinned.get(victim.getUUID());
        return until != null && until > boss.tickCount;
    }

    void clear() {
        flights.clear();
        pinned.clear();
    }

    /** Surveys the victim's surroundings and picks a solid wall face to throw them into. */
    @Nullable
    Vec3 findWall(LivingEntity victim, Vec3 from) {
        // Rays start at mid-body, at most 1 block up, so they don't graze the floor.
        Vec3 origin = victim.position().add(0.0, Math.min(1.0, victim.getBbHeight() * 0.5), 0.0);
        Vec3 away = victim.position().subtract(from).multiply(1.0, 0.0, 1.0);
        // When the victim stands on from, there is no away direction, so the boss's facing is
        // used.
        away = away.lengthSqr() < 1.0e-4 ? Vec3.directionFromRotation(0.0F, boss.getYRot()) : away.normalize();
        Vec3 best = null;
        double bestScore = -Double.MAX_VALUE;
        for (int i = 0; i < 24; i++) {
            // 24 rays at 15° steps, starting from the away direction.
            Vec3 dir = away.yRot((float) (i * Math.PI * 2.0 / 24.0));
            BlockHitResult hit = boss.level().clip(new ClipContext(origin, origin.add(dir.scale(WALL_SEARCH)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, victim));
            if (hit.getType() != HitResult.Type.BLOCK) {
                continue;
            }
            double dist = hit.getLocation().distanceTo(origin);
            if (dist < 2.5) {
                continue;  // too close to build up any travel before the hit
            }
            BlockPos above = hit.getBlockPos().above();
            if (boss.level().getBlockState(above).getCollisionShape(boss.level(), above).isEmpty()) {
                continue;  // the wall must be at least two blocks tall
            }
            // Prefer walls the throw direction actually runs INTO rather than skims, at around
            // 7 blocks out.
            double score = dir.dot(away) * 6.0 - Math.abs(dist - 7.0);
            if (score > bestScore) {
                bestScore = score;
                best = dir;
            }
        }
        // Adds a slight upward part and keeps the direction unit length.
        return best == null ? null : best.add(0, 0.08, 0).normalize();
    }

    void tick() {
        if (!(boss.level() instanceof ServerLevel server)) {
            return;
        }
        // Pins expire here even on ticks with no flights.
        pinned.values().removeIf(until -> until <= boss.tickCount);
        if (flights.isEmpty()) {
            return;
        }
        // Chain flights spawned by bowling are gathered here and added only after removeIf
        // finishes, because adding to flights inside the removeIf pass would fail; they first move
        // on the next tick.
        List<Flight> spawned = new ArrayList<>();
        flights.removeIf(flight -> tickFlight(server, flight, spawned));
        flights.addAll(spawned);
    }

    /**
     * @return true when the flight is over (landed, struck, or expired).
     */
    private boolean tickFlight(ServerLevel server, Flight f, List<Flight> spawned) {
        LivingEntity v = f.victim;
        // Death, removal or a level change ends the flight with no impact.
        if (!v.isAlive() || v.isRemoved() || v.level() != server) {
            return true;
        }
        // age is read before the increment, so the first tick is age 0.
        int age = f.age++;
        // Resetting fall distance every tick keeps a throw from adding fall damage on top of the
        // impact.
        v.fallDistance = 0.0F;

        // At the end of the rise the spike turns straight down; this runs once, when age equals
        // carry.
        if (f.spike && age == f.carry) {
            f.dir = new Vec3(0, -1, 0);
            server.playSound(null, v.getX(), v.getY(), v.getZ(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                    SoundSource.HOSTILE, 1.4F, 0.6F);
        }
        // Spike flights stay carried for their whole life and are pushed every tick; other flights
        // are pushed only for their first carry ticks.
        boolean carried = age < f.carry || f.spike;
        // After the turn, a spike falls at a fixed 2.6 whatever speed it was started with.
        double speed = f.spike && age >= f.carry ? 2.6 : f.speed;
        if (carried) {
            push(v, f.dir.scale(speed));
        } else {
            // Fully released: the momentum decays on its own so the arc rolls naturally.
            speed = v.getDeltaMovement().horizontalDistance();
            if (speed < 0.3) {
                return true;
            }
        }
        if (age % 2 == 0) {
            server.sendParticles(ParticleTypes.CLOUD, v.getX(), v.getY() + v.getBbHeight() * 0.5, v.getZ(),
                1, 0.1, 0.1, 0.1, 0.0);
        }

        // Early impact: the wall is probed a little ahead of travel, so the slam is predicted
        // from the direction rather than waiting for collision to happen to the body.
        Vec3 flat = f.dir.multiply(1, 0, 1);
        // Only a horizontal component above 0.2 (squared 0.04) is probed for walls, so straight-up
        // and straight-down flights skip this check.
        if (flat.lengthSqr() > 0.04) {
            // Probe distance, e.g. width 0.6 at speed 2: 0.3 + 0.35 + min(1.2, 0.9) = 1.55 blocks
            // ahead.
            Vec3 ahead = flat.normalize().scale(v.getBbWidth() * 0.5 + 0.35 + Math.min(1.2, speed * 0.45));
            boolean low = solid(v.position().add(ahead).add(0, 0.4, 0));
            // ~80% of body height, capped at 1.4 blocks.
            boolean high = solid(v.position().add(ahead).add(0, Math.min(1.4, v.getBbHeight() * 0.8), 0));
            // Both heights must be solid so a one-block step doesn't count as a wall; age > 0
            // ignores a collision left over from before the launch.
            if ((low && high) || (v.horizontalCollision && age > 0)) {
                impact(server, f, v.position().add(ahead).add(0, v.getBbHeight() * 0.5, 0), false);
                return true;
            }
        }
        // Downward flights end when the victim reaches the ground.
        boolean falling = f.dir.y < -0.3;
        // Skipping the first tick keeps a victim that starts on the ground from landing at once.
        if (falling && age > 0 && (v.onGround() || solid(v.position().add(0, -0.4, 0)))) {
            impact(server, f, v.position(), true);
            return true;
        }

        // Bowling: a fast victim plowing through the crowd knocks others along, up to two chain levels.
        if (speed > 0.9 && f.depth < 2) {
            for (LivingEntity other : server.getEntitiesOfClass(LivingEntity.class, v.getBoundingBox().inflate(0.7),
                o -> o != v && boss.canHit(o) && !f.bowled.contains(o.getUUID()) && !isFlying(o))) {
                f.bowled.add(other.getUUID());
                boss.gravityHit(other, boss.baseDamage() * 0.5F + BossSupport.healthShare(other, 0.015F), TensuraDamageTypes.GRAVITY_ELEMENTAL);
                // The knocked victim gets 30% of the vertical travel plus a 0.12 lift, at 75% of
                // the speed and 60% of the banked force.
                Flight knock = new Flight(other, f.dir.multiply(1, 0.30, 1).add(0, 0.12, 0).normalize(), speed * 0.75,
                    4, 16, f.impact * 0.6F, false, f.depth + 1);
                push(other, knock.dir.scale(knock.speed));
                spawned.add(knock);
                server.playSound(null, other.getX(), other.getY(), other.getZ(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                    SoundSource.HOSTILE, 1.2F, 0.6F);
                server.sendParticles(ParticleTypes.EXPLOSION, other.getX(), other.getY() + 1.0, other.getZ(), 1,
                    0.0, 0.0, 0.0, 0.0);
            }
        }
        // life caps the flight even while the victim is still moving.
        return age >= f.life;
    }

    private void impact(ServerLevel server, Flight f, Vec3 at, boolean floor) {
        LivingEntity v = f.victim;
        boss.gravityHit(v, f.impact + BossSupport.healthShare(v, f.depth == 0 ? 0.05F : 0.025F),
            TensuraDamageTypes.GRAVITY_PRESS);
        // Stuck to the surface for a beat; short sticks for chain victims so pile-ups stay playable.
        push(v, floor ? new Vec3(0, 0.15, 0) : f.dir.multiply(-0.25, 0, -0.25).add(0, 0.1, 0));
        int pin = f.depth == 0 ? 30 : 16;
        v.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, pin, 4, false, false, true), boss);
        v.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN), pin, 1, false, true, true), boss);
        // Overwrites any longer pin already set.
        pinned.put(v.getUUID(), boss.tickCount + pin);

        // The brick burst under the geometry we actually hit.
        BlockPos struck = BlockPos.containing(floor ? at.add(0, -0.5, 0) : at);
        BlockState state = server.getBlockState(struck);
        if (state.isAir()) {
            struck = struck.below();
            state = server.getBlockState(struck);
        }
        if (!state.isAir()) {
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), at.x, at.y, at.z,
                60, 0.6, 0.6, 0.6, 0.3);
        }
        server.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y, at.z, 2, 0.3, 0.3, 0.3, 0.0);
        server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, at.x, at.y, at.z, 6, 0.5, 0.5, 0.5, 0.02);
        float shake = f.depth == 0 ? 1.6F : 0.8F;
        GravityOrbEntity.burst(server, GravityOrbEntity.Kind.RIPPLE, at, f.depth == 0 ? 3.5F : 2.2F, 0xCFE3FF, 10, shake);
        if (floor) {
            GravityOrbEntity.burst(server, GravityOrbEntity.Kind.WAVE, v.position().add(0, 0.1, 0), 5.0F, 0x9FC4FF, 14, 0.0F);
        }
        server.playSound(null, at.x, at.y, at.z, SoundEvents.MACE_SMASH_GROUND_HEAVY, SoundSource.HOSTILE, 1.8F, 0.7F);
        server.playSound(null, at.x, at.y, at.z, SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.8F, 0.5F);
        if (f.depth == 0) {
            server.playSound(null, at.x, at.y, at.z, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.8F, 0.8F);
        }
        crater(server, struck, floor);
    }

    private void crater(ServerLevel server, BlockPos center, boolean floor) {
        if (!TBConfig.OPPRESSOR_CRATERS.get() || !BossTerrainDamage.enabled(server)) {
            return;
        }
        int broken = 0;
        // A floor crater is one 3x3 layer; a wall crater is a 3x3x3 cube. At most 6 blocks break,
        // in iteration order.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-1, floor ? 0 : -1, -1), center.offset(1, floor ? 0 : 1, 1))) {
            if (broken >= 6) {
                break;
            }
            BlockState state = server.getBlockState(pos);
            if (state.isAir() || state.hasBlockEntity() || !state.getFluidState().isEmpty()) {
                continue;
            }
            float hardness = state.getDestroySpeed(server, pos);
            // Unbreakable blocks (negative hardness) and anything harder than 2.0 are left
            // standing.
            if (hardness < 0.0F || hardness > 2.0F) {
                continue;
            }
            if (server.destroyBlock(pos, true, boss)) {
                broken++;
            }
        }
    }

    private boolean solid(Vec3 at) {
        BlockPos pos = BlockPos.containing(at);
        return !boss.level().getBlockState(pos).getCollisionShape(boss.level(), pos).isEmpty();
    }

    static void push(LivingEntity victim, Vec3 velocity) {
        victim.setDeltaMovement(velocity);
        // hurtMarked makes the server send the new velocity to the client, which players need for
        // the push to take hold.
        victim.hurtMarked = true;
        victim.hasImpulse = true;
        // An upward push clears the ground flag so the entity isn't treated as standing on this
        // tick.
        if (velocity.y > 0) {
            victim.setOnGround(false);
        }
    }

    static double clampSpeed(double speed) {
        return Mth.clamp(speed, 0.4, 3.2);
    }
}
