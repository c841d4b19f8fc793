/*
 * Lets a player cast a boss's moves by spawning a hidden boss mob, the actor, that stands in for
 * the player and is driven by hand each server tick instead of by AI. Each player has at most one
 * session, held in a static map keyed by UUID. The actor is pinned to the player before its move
 * code runs, and any movement the move causes is copied back onto the player. A frame packet goes
 * to the dimension each tick so clients can show the move. While actor code runs, `emitting`
 * points at its session, so new entities are recorded as the session's own and the player's hits
 * on itself or allies are cancelled. Sessions end through `stop` on failure, timeout, idling,
 * logout, dimension change or server shutdown.
 */
package dev.weltatra.tensuraallthebosses.command;

import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingEntity;
import dev.weltatra.tensuraallthebosses.entity.changeling.CopyBossMoves;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterEntity;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererEntity;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleEntity;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperEntity;
import dev.weltatra.tensuraallthebosses.mixin.AbilitySkillTickMixin;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "tensuraallthebosses")
public final class BossAbilityTesting {
    /**
     * Persistent-data key whose true value marks a mob as a test actor; `isActor` checks it.
     */
    private static final String MARKER = "tensuraallthebosses.TestAbilityActor";
    /**
     * Persistent-data key holding the UUID of the player who owns the actor; `owner` reads it
     * back.
     */
    private static final String OWNER = "tensuraallthebosses.TestAbilityOwner";
    /**
     * One session per player UUID; `start` calls `stop` first, so a new cast replaces an old one.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Session whose actor code is running right now, or null. Callers save the old value and
     * restore it in a finally block, so nested casts put back the outer session.
     */
    private static @Nullable Session emitting;

    private BossAbilityTesting() {
    }

    /**
     * True for actors marked by `start` and for any entity `CopyBossMoves` counts as an actor.
     */
    public static boolean isActor(Entity entity) {
        return entity.getPersistentData().getBoolean(MARKER) || CopyBossMoves.isActor(entity);
    }

    /**
     * Null for non-actors and for actors with no stored owner UUID. It uses the session's player
     * when that session's actor is this entity. Otherwise it looks the UUID up among online
     * players, which yields null if that player is gone.
     */
    public static @Nullable ServerPlayer owner(Entity actor) {
        if (!isActor(actor) || actor.getServer() == null || !actor.getPersistentData().hasUUID(OWNER)) return null;
        var session = SESSIONS.get(actor.getPersistentData().getUUID(OWNER));
        return session != null && session.state == actor
                ? session.player
                : actor.getServer().getPlayerList().getPlayer(actor.getPersistentData().getUUID(OWNER));
    }

    /**
     * Returns true, false or null. Changeling-owned actors take their changeling's alliances. Test
     * actors count their player, the player's allies and every other actor as allied. Null means
     * no owner could be found.
     */
    public static @Nullable Boolean allied(Entity actor, Entity other) {
        var changeling = CopyBossMoves.owner(actor);
        if (changeling != null) return other == actor || other == changeling || changeling.isAlliedTo(other);
        var player = owner(actor);
        if (player == null) return null;
        return other == actor || other == player || player.isAlliedTo(other) || isActor(other);
    }

    /**
     * A null from `allied` counts as not allied, so an ownerless actor can hit anything that is
     * alive, attackable and neither creative nor spectator.
     */
    public static boolean canHit(Entity actor, LivingEntity other) {
        return other.isAlive() && other.attackable() && !Boolean.TRUE.equals(allied(actor, other))
                && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(other);
    }

    /**
     * Finds the first living, pickable, non-actor, non-allied entity along a 64-block look ray.
     * Failing that, it returns an unplaced stand target.
     */
    private static LivingEntity forwardAim(ServerPlayer player, BossTestAbility ability) {
        var start = player.getEyePosition();
        var end = start.add(player.getLookAngle().scale(64));
        var block = player.level().clip(new ClipContext(
                start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Squared distance cap for the entity search: 4096 is 64 squared when no block is hit.
        // Otherwise it is the squared distance to the block, so entities behind a wall are
        // skipped.
        var limit = block.getType() == HitResult.Type.MISS ? 4096 : start.distanceToSqr(block.getLocation());
        var hit = ProjectileUtil.getEntityHitResult(player, start, end,
                player.getBoundingBox().expandTowards(end.subtract(start)).inflate(1), entity ->
                        entity instanceof LivingEntity living && living.isAlive() && living.isPickable()
                        && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(living)
                        && !isActor(living) && !player.isAlliedTo(living), limit);
        if (hit != null) return (LivingEntity) hit.getEntity();

        // No entity in sight: aim at a tiny stand just in front of the player instead.
        var melee = switch (ability.move()) {
            // Close-range moves get a stand 2.5 blocks ahead, and every other move gets one 12
            // blocks ahead.
            case "palm_read", "counter_read", "rebuff", "air_shove", "jab_cross", "rapid_punch", "hook",
                 "uppercut", "front_kick", "roundhouse", "low_sweep", "elbow", "knee", "palm_strike",
                 "axe_kick", "counter_combo", "spinning_back_kick", "finisher", "roaring_lion",
                 "earthshatter", "combo", "backstab", "feint", "counter", "execution", "crush", "toss",
                 "reel" -> true;
            default -> false;
        };
        var reach = melee ? 2.5 : 12;
        var target = start.add(player.getLookAngle().scale(reach));
        block = player.level().clip(new ClipContext(
                start, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // If a block is in the way, the stand is pulled back 0.3 blocks along the look vector, so
        // it sits in front of the surface rather than inside it.
        if (block.getType() != HitResult.Type.MISS)
            target = block.getLocation().subtract(player.getLookAngle().scale(.3));

        // Stand with a near-zero hitbox that reports attackable, so `canHit` accepts it, but whose
        // `hurt` always returns false. It is built here and handed back as the target.
        var dummy = new ArmorStand(player.level(), target.x, target.y, target.z) {
            @Override
            public EntityDimensions getDefaultDimensions(Pose pose) {
                return EntityDimensions.fixed(.01F, .01F).withEyeHeight(0);
            }

            @Override
            public boolean attackable() {
                return true;
            }

            @Override
            public boolean hurt(DamageSource source, float amount) {
                return false;
            }
        };
        // Applies the overridden tiny dimensions before `setPos` rebuilds the bounding box at the
        // target point.
        dummy.refreshDimensions();
        dummy.setPos(target);
        dummy.setYRot(player.getYRot());
        dummy.setXRot(player.getXRot());
        return dummy;
    }

    public static boolean start(
            ServerPlayer player, BossTestAbility ability, @Nullable LivingEntity target
    ) {
        if (ability.needsTarget() && target == null) target = forwardAim(player, ability);
        // Ends any earlier session of this player before a new actor is made.
        stop(player);
        var state = ability.newMoveState(player.serverLevel());
        // A null state means the ability can't build an actor, and no session is created.
        if (state == null) return false;

        // Tags the actor with the marker and owner, then makes it an unseen, unhurtable,
        // non-despawning mob. Its AI and goals are removed so only the test code drives it. It
        // starts at the player's pose and copies the player's gravity flag.
        state.getPersistentData().putBoolean(MARKER, true);
        state.getPersistentData().putUUID(OWNER, player.getUUID());
        state.setPos(player.position());
        state.setYRot(player.getYRot());
        state.setXRot(player.getXRot());
        state.yBodyRot = player.getYRot();
        state.yHeadRot = player.getYRot();
        state.setInvisible(true);
        state.setInvulnerable(true);
        state.setNoGravity(player.isNoGravity());
        state.setPersistenceRequired();
        state.setNoAi(true);
        state.setCanPickUpLoot(false);
        state.goalSelector.removeAllGoals(goal -> true);
        state.targetSelector.removeAllGoals(goal -> true);
        state.setTarget(target);
        // The session captures the player's current no-gravity flag, and `stop` puts it back
        // later.
        var session = new Session(player, state, ability);
        SESSIONS.put(player.getUUID(), session);
        // Entities spawned during prepare and start are logged as this session's generated
        // entities.
        var previous = emitting;
        emitting = session;
        try {
            // Only these nine boss types are supported. Any other type throws, and the catch below
            // turns that into `stop` plus a rethrow.
            switch (state) {
                case ChosenOneEntity entity -> entity.prepareAbilityTest();
                case NoelleEntity entity -> entity.prepareAbilityTest();
                case FloweryEntity entity -> entity.prepareAbilityTest();
                case OppressorEntity entity -> entity.prepareAbilityTest();
                case SetsunaEntity entity -> entity.prepareAbilityTest();
                case MurdererEntity entity -> entity.prepareAbilityTest();
                case MartialMasterEntity entity -> entity.prepareAbilityTest();
                case ObserverEntity entity -> entity.prepareAbilityTest();
                case SniperEntity entity -> entity.prepareAbilityTest();
                default -> throw new IllegalStateException("Unsupported test actor");
            }
            // A refused start tears the fresh session down again.
            if (!ability.start(state, target)) {
                stop(player);
                return false;
            }
            // Goals are cleared a second time in case prepare or start registered new ones.
            state.goalSelector.removeAllGoals(goal -> true);
            state.targetSelector.removeAllGoals(goal -> true);
            // First frame goes out right away rather than waiting for the next tick.
            send(session);
            return true;
        } catch (RuntimeException exception) {
            stop(player);
            throw exception;
        } finally {
            emitting = previous;
        }
    }

    /**
     * Returns false when the player has no session. The Setsuna test is ended first, then
     * generated entities, ticking skills and the actor are removed. `remove(key, value)` drops
     * only this exact session.
     */
    public static boolean stop(ServerPlayer player) {
        var session = SESSIONS.get(player.getUUID());
        if (session == null) return false;
        if (session.state instanceof SetsunaEntity setsuna) setsuna.endAbilityTest();
        // Level is read from the actor before discard. The stopped packet reaches that dimension,
        // and also the owner directly if the owner is now elsewhere.
        var level = (ServerLevel) session.state.level();
        session.generated.forEach(Entity::discard);
        SkillStorage.removeTickingSkill(session.state);
        session.state.discard();
        SESSIONS.remove(player.getUUID(), session);
        player.setNoGravity(session.noGravity);
        var packet = TestAbilityPayload.stopped(player.getUUID());
        PacketDistributor.sendToPlayersInDimension(level, packet);
        if (player.level() != level) PacketDistributor.sendToPlayer(player, packet);
        return true;
    }

    /**
     * Resolves who should be credited for an actor: its changeling, else its owning player, else
     * the entity itself. Null input gives null.
     */
    public static @Nullable Entity caster(@Nullable Entity state) {
        if (state == null) return null;
        var changeling = CopyBossMoves.owner(state);
        if (changeling != null) return changeling;
        var player = owner(state);
        return player == null ? state : player;
    }

    public static boolean isCasting(ServerPlayer player) {
        return SESSIONS.containsKey(player.getUUID());
    }

    /**
     * Null when the player isn't casting.
     */
    public static @Nullable TestAbilityPayload frame(ServerPlayer player) {
        var session = SESSIONS.get(player.getUUID());
        return session == null ? null : frame(session);
    }

    /**
     * Move is the move's `id()` for the first five boss types and its enum ordinal for the other
     * four. Ticks come from animation or move ticks depending on type. Conceal is only set by the
     * Murderer and domain only by Setsuna.
     */
    private static TestAbilityPayload frame(Session session) {
        var move = 0;
        var ticks = 0;
        var conceal = false;
        var domain = false;
        switch (session.state) {
            case ChosenOneEntity entity -> {
                move = entity.getMove().id();
                ticks = entity.getMoveTicks();
            }
            case NoelleEntity entity -> {
                move = entity.getMove().id();
                ticks = entity.getAnimationTicks();
            }
            case FloweryEntity entity -> {
                move = entity.getMove().id();
                ticks = entity.getAnimationTicks();
            }
            case OppressorEntity entity -> {
                move = entity.getMove().id();
                ticks = entity.getAnimationTicks();
            }
            case SetsunaEntity entity -> {
                move = entity.getMove().id();
                ticks = entity.getAnimationTicks();
                domain = entity.isDomainActive();
            }
            case MurdererEntity entity -> {
                move = entity.getMove().ordinal();
                ticks = entity.getMoveTicks();
                conceal = entity.isConcealed();
            }
            case MartialMasterEntity entity -> {
                move = entity.getMove().ordinal();
                ticks = entity.getAnimationTicks();
            }
            case ObserverEntity entity -> {
                move = entity.getMove().ordinal();
                ticks = entity.getMoveTicks();
            }
            case SniperEntity entity -> {
                move = entity.getMove().ordinal();
                ticks = entity.getMoveTicks();
            }
            default -> throw new IllegalStateException("Unsupported move state");
        }
        return new TestAbilityPayload(session.player.getUUID(), session.ability.boss(), move, ticks,
                session.state.yBodyRot, session.state.getXRot(), conceal, domain);
    }

    private static void send(Session session) {
        PacketDistributor.sendToPlayersInDimension(session.player.serverLevel(), frame(session));
    }

    /**
     * Server side only: any entity joining the owner's level while a session is emitting is
     * recorded as that session's output.
     */
    @SubscribeEvent
    public static void emitted(EntityJoinLevelEvent event) {
        if (emitting != null && !event.getLevel().isClientSide()
                && event.getLevel() == emitting.player.level())
            emitting.generated.add(event.getEntity());
    }

    /**
     * Iterates over a copy because `stop` removes entries from the map during the loop.
     */
    @SubscribeEvent
    public static void tickCasts(ServerTickEvent.Post event) {
        for (var session : List.copyOf(SESSIONS.values())) {
            var player = session.player;
            // Short-circuit means `session.ticks` only counts up when the earlier checks pass. 20
            // * 60 = 1200 ticks caps a session at one minute at 20 ticks per second.
            if (session.state.isRemoved() || player.isRemoved() || !player.isAlive()
                    || player.isSpectator() || player.level() != session.state.level()
                    || ++session.ticks > 20 * 60) {
                stop(player);
                continue;
            }
            // Actor is moved onto the player's position, rotation, ground state and velocity
            // before its move code runs, so the move starts from where the player is.
            var state = session.state;
            state.setPos(player.position());
            state.setYRot(player.getYRot());
            state.setXRot(player.getXRot());
            state.yBodyRot = state.yHeadRot = player.getYRot();
            state.setOnGround(player.onGround());
            state.setDeltaMovement(player.getDeltaMovement());
            // Advances the actor's tick counter by one per server tick for move code that reads
            // it.
            ++state.tickCount;
            // Snapshot taken after syncing, so the comparisons below catch only changes made by
            // the move code.
            var old = player.position();
            var velocity = player.getDeltaMovement();
            var previous = emitting;
            emitting = session;
            try {
                // Ticks the actor's skills first, then the boss-specific test tick, both with
                // `emitting` set so spawns are attributed.
                AbilitySkillTickMixin.tensuraallthebosses$tick(state, state.level(), SkillAPI.getSkillsFrom(state));
                switch (state) {
                    case ChosenOneEntity entity -> entity.tickAbilityTest();
                    case NoelleEntity entity -> entity.tickAbilityTest();
                    case FloweryEntity entity -> entity.tickAbilityTest();
                    case OppressorEntity entity -> entity.tickAbilityTest();
                    case SetsunaEntity entity -> entity.tickAbilityTest();
                    case MurdererEntity entity -> entity.tickAbilityTest();
                    case MartialMasterEntity entity -> entity.tickAbilityTest();
                    case ObserverEntity entity -> entity.tickAbilityTest();
                    case SniperEntity entity -> entity.tickAbilityTest();
                    default -> throw new IllegalStateException("Unsupported move state");
                }
            } finally {
                emitting = previous;
            }
            // Squared threshold 1.0E-4 is a 0.01-block shift. A larger one teleports the player
            // after the actor, and fall distance is cleared so the jump causes no fall damage.
            if (state.position().distanceToSqr(old) > 1.0E-4) {
                player.teleportTo(state.getX(), state.getY(), state.getZ());
                player.fallDistance = 0;
            }
            // New velocity from the move is set on the player and also sent to the player's own
            // client in a motion packet.
            if (state.getDeltaMovement().distanceToSqr(velocity) > 1.0E-4) {
                player.setDeltaMovement(state.getDeltaMovement());
                player.hasImpulse = true;
                player.connection.send(new ClientboundSetEntityMotionPacket(player));
            }
            // While the move is busy the player follows the actor's gravity flag; otherwise it
            // gets the value saved at start.
            player.setNoGravity(BossTestAbility.busy(state)
                    ? state.isNoGravity() : session.noGravity);
            send(session);
            // Busy ticks reset the idle count; more than 200 idle ticks in a row (10 seconds) end
            // the cast.
            if (BossTestAbility.busy(state)) session.idle = 0;
            else if (++session.idle > 200) stop(player);
            // Prunes removed entities so the generated set holds only live ones.
            session.generated.removeIf(Entity::isRemoved);
        }
    }

    @SubscribeEvent
    public static void protectOwner(LivingIncomingDamageEvent event) {
        // Cancels damage credited to a casting player when it comes from the running actor code or
        // from one of the session's generated entities, and the victim is that player or an ally.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        var session = SESSIONS.get(player.getUUID());
        if (session != null && (emitting == session
                || session.generated.contains(event.getSource().getDirectEntity()))
                && (event.getEntity() == player || player.isAlliedTo(event.getEntity())))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // When one player starts tracking a casting player, that viewer is sent the current frame
        // at once instead of waiting for the next tick.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof ServerPlayer target)) return;
        var session = SESSIONS.get(target.getUUID());
        if (session != null) PacketDistributor.sendToPlayer(player, frame(session));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out ends the cast, removing the actor and spawned entities.
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Dimension change ends the cast; `tickCasts` would also stop it once the levels differ.
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }

    @SubscribeEvent
    public static void shutdown(ServerStoppingEvent event) {
        // Copy again, since each `stop` edits the map.
        for (var session : List.copyOf(SESSIONS.values())) stop(session.player);
    }

    /**
     * Per-player cast state. `ticks` is the total age checked against the one-minute cap, `idle`
     * counts consecutive non-busy ticks, and `generated` holds entities spawned while the session
     * was emitting.
     */
    private static final class Session {
        final ServerPlayer player;
        final Mob state;
        final BossTestAbility ability;
        final boolean noGravity;
        final Set<Entity> generated = new HashSet<>();
        int ticks;
        int idle;

        Session(ServerPlayer player, Mob state, BossTestAbility ability) {
            this.player = player;
            this.state = state;
            this.ability = ability;
            noGravity = player.isNoGravity();
        }
    }
}
