/*
 * Lets a changeling borrow boss moves by creating a boss entity of a family it has the skills for
 * (the actor), running one of that boss's moves through it and mirroring the result back onto the
 * owner. start scores and launches a move. tick keeps the actor in step with the owner and copies
 * its motion, rotation, pose, healing and energy spending back. tickResiduals keeps lingering
 * effects going after a move until none remain. A static identity map links each actor to its
 * owner, and the static emitting pointer marks the instance whose move is running so the
 * join-level handler can record spawned entities for close to discard.
 */
package dev.weltatra.tensuraallthebosses.entity.changeling;

import dev.weltatra.tensuraallthebosses.battle.BattleTelemetry;
import dev.weltatra.tensuraallthebosses.command.BossTestAbility;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.berserk.BerserkEntity;
import dev.weltatra.tensuraallthebosses.entity.berserk.BerserkMove;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterEntity;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterMove;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererEntity;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleEntity;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverEntity;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverMove;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.mixin.AbilitySkillTickMixin;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;
import dev.weltatra.tensuraallthebosses.registry.TBSkills;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Registered on the event bus so the static join-level handler below receives
 * EntityJoinLevelEvent.
 */
@EventBusSubscriber(modid = "tensuraallthebosses")
public final class CopyBossMoves {
    /**
     * Maps each actor to the changeling it acts for, compared by identity rather than equals;
     * entries are added when an actor is created and removed in releaseActor.
     */
    private static final Map<Entity, ChangelingEntity> OWNERS = new IdentityHashMap<>();
    // Set while a copied move runs, so entities spawned by it are tracked and cleaned up later.
    @Nullable private static CopyBossMoves emitting;
    private final ChangelingEntity owner;
    /**
     * Entities that joined a server level while this instance was emitting; removed ones are
     * pruned each tick, and close discards the rest.
     */
    private final Set<Entity> generated = new HashSet<>();
    /**
     * The boss entity running the current copied move, or null when there is none.
     */
    @Nullable private Mob actor;
    /**
     * Boss family of the current actor, rechecked each tick against supportedFamilies so losing
     * the skill ends the move.
     */
    private String family = "";
    /**
     * "family.move" of the last move started by the main loop, used by score to discourage
     * repeats; empty until the first one.
     */
    private String previous = "";
    /**
     * Owner tick count from which start may run again; start refuses while this is still ahead of
     * owner.tickCount.
     */
    private int cooldown;
    /**
     * True when the current move needed the evolved skill, so tick and tickResiduals close it once
     * evolved() turns false.
     */
    private boolean requiresEvolution;

    public CopyBossMoves(ChangelingEntity owner) { this.owner = owner; }

    @Nullable public static ChangelingEntity owner(Entity actor) { return OWNERS.get(actor); }
    public static boolean isActor(Entity actor) { return OWNERS.containsKey(actor); }

    @SubscribeEvent
    public static void generated(EntityJoinLevelEvent event) { if (emitting != null && !event.getLevel().isClientSide() && event.getEntity() != emitting.owner) emitting.generated.add(event.getEntity()); }

    private boolean knows(ManasSkill skill) { return SkillAPI.getSkillsFrom(owner).getSkill(skill).isPresent(); }

    /**
     * A family is offered when the owner knows either its base or its evolved skill (noelle needs
     * SNOWGRAVE); the list is rebuilt from current skills on each call and returned unmodifiable.
     */
    public List<String> supportedFamilies() {
        ArrayList<String> result = new ArrayList<>();
        if (knows(UniqueSkills.FALSIFIER.get()) || knows(UniqueSkills.UNYIELDING.get())) result.add("flowery");
        if (knows(UniqueSkills.OPPRESSOR.get()) || knows(UniqueSkills.SUPPRESSOR.get())) result.add("oppressor");
        if (knows(UniqueSkills.ABSOLUTE_SEVERANCE.get()) || knows(UniqueSkills.SEVERER.get())) result.add("setsuna");
        if (knows(UniqueSkills.MURDERER.get()) || knows(UniqueSkills.SHADOW_STRIKER.get())) result.add("murderer");
        if (knows(UniqueSkills.CHOSEN_ONE.get()) || knows(UniqueSkills.GUARDIAN.get())) result.add("chosen_one");
        if (knows(TBSkills.SNOWGRAVE.get())) result.add("noelle");
        if (knows(UniqueSkills.BERSERK.get()) || knows(UniqueSkills.BERSERKER.get())) result.add("berserk");
        if (knows(UniqueSkills.MARTIAL_MASTER.get()) || knows(UniqueSkills.FIGHTER.get())) result.add("martial_master");
        if (knows(UniqueSkills.OBSERVER.get()) || knows(UniqueSkills.SEER.get())) result.add("observer");
        if (knows(UniqueSkills.ANALYST.get()) || knows(UniqueSkills.MATHEMATICIAN.get())) result.add("analyst");
        return List.copyOf(result);
    }

    /**
     * noelle counts as evolved when the owner is awakened or its appearance data carries the
     * Awakened flag; analyst and any unlisted family are never evolved.
     */
    private boolean evolved(String family) {
        return switch (family) {
            case "flowery" -> knows(UniqueSkills.UNYIELDING.get());
            case "oppressor" -> knows(UniqueSkills.SUPPRESSOR.get());
            case "setsuna" -> knows(UniqueSkills.SEVERER.get());
            case "murderer" -> knows(UniqueSkills.SHADOW_STRIKER.get());
            case "chosen_one" -> knows(UniqueSkills.GUARDIAN.get());
            case "noelle" -> owner.isAwakened() || owner.appearance().getBoolean("Awakened");
            case "berserk" -> knows(UniqueSkills.BERSERKER.get());
            case "martial_master" -> knows(UniqueSkills.FIGHTER.get());
            case "observer" -> knows(UniqueSkills.SEER.get());
            default -> false;
        };
    }

    /**
     * No requested move, so any family's move may be chosen and the berserk fallback stays
     * allowed.
     */
    public boolean start(LivingEntity target) {
        return start(target, null);
    }

    /**
     * Returns true only when a move actually began; the actor that ran it stays in place for tick
     * to drive.
     */
    public boolean start(LivingEntity target, @Nullable String requestedMove) {
        // Refuses on the client, while the cooldown runs, or while the current actor is still
        // mid-move.
        if (!(owner.level() instanceof ServerLevel server) || cooldown > owner.tickCount || busy()) return false;
        // Awakened moves need the evolved skill, the listed utility moves are never copied, and a
        // requested move name narrows the list to that name in any family.
        List<BossTestAbility> candidates = BossTestAbility.ALL.values().stream()
                .filter(a -> supportedFamilies().contains(a.boss()) && (!a.awakened() || evolved(a.boss())))
                .filter(a -> !Set.of("awaken", "phase_shift", "masquerade", "vanish", "stalk", "assist").contains(a.move()))
                .filter(a -> requestedMove == null || a.move().equals(requestedMove)).toList();
        double distance = owner.distanceTo(target);
        List<BossTestAbility> ranked = new ArrayList<>(candidates);
        // Shuffling with a seed from the owner's random before the stable sort means moves with
        // equal scores are tried in random order.
        Collections.shuffle(ranked, new Random(owner.getRandom().nextLong()));
        ranked.sort(Comparator.comparingDouble(a -> -score(a, target, distance)));
        // The outer emitting value is restored in finally, so only entities spawned while actors
        // are built and moves start are credited here.
        CopyBossMoves before = emitting;
        emitting = this;
        try {
            for (BossTestAbility ability : ranked) {
                // Scores are never negative and the list is sorted highest first, so once a score
                // is 0 every later one is too.
                if (score(ability, target, distance) <= 0.0) continue;
                // Each attempt gets a fresh actor; the one left by a failed attempt is released
                // here on the next try or after the loop.
                if (actor != null) releaseActor();
                family = ability.boss();
                requiresEvolution = ability.awakened();
                actor = ability.newMoveState(server);
                OWNERS.put(actor, owner);
                // AI off and all goals cleared so the actor acts only through the copied move.
                actor.setNoAi(true);
                actor.goalSelector.removeAllGoals(g -> true);
                actor.targetSelector.removeAllGoals(g -> true);
                prepare();
                // Awakened abilities assume their actor implements AwakenableBoss.
                if (ability.awakened()) ((AwakenableBoss) actor).awaken(true);
                // Sync before starting so the move begins from the owner's position, health,
                // attributes, skills, gear and energy.
                sync();
                float hpBefore = actor.getHealth();
                double magicBefore = energy(actor, true), auraBefore = energy(actor, false);
                boolean started = ability.start(actor, target);
                // Costs are passed on before checking success, so the owner pays for an attempt
                // that fails to start.
                transferCosts(hpBefore, magicBefore, auraBefore);
                if (!started) continue;
                previous = family + "." + ability.move();
                // 80 ticks before another copied move can start.
                cooldown = owner.tickCount + 80;
                BattleTelemetry.move(owner, "COPY_" + previous.toUpperCase(Locale.ROOT));
                syncPose();
                return true;
            }
            // Fallback: a plain berserk move when nothing else could start.
            if (requestedMove == null && supportedFamilies().contains("berserk")) {
                releaseActor();
                family = "berserk";
                requiresEvolution = false;
                actor = TBEntities.BERSERK.get().create(server);
                OWNERS.put(actor, owner);
                actor.setNoAi(true);
                ((BerserkEntity) actor).prepareAbilityTest();
                if (evolved("berserk")) ((BerserkEntity) actor).awaken(true);
                sync();
                // Over 5 blocks away gives CHARGE; closer, a blocking target gets STOMP and any
                // other DOUBLE_SMASH.
                BerserkMove move = distance > 5.0 ? BerserkMove.CHARGE : target.isBlocking() ? BerserkMove.STOMP : BerserkMove.DOUBLE_SMASH;
                if (((BerserkEntity) actor).beginMove(move, target)) { cooldown = owner.tickCount + 80; syncPose(); return true; }
            }
            // Nothing started: discard whatever actor the last attempt left.
            releaseActor();
            return false;
        } finally { emitting = before; }
    }

    /**
     * Higher is better, 0 means unusable. For other families a blocking target at 3 blocks makes
     * crush 5 + 5 = 10, or 3.0 if crush was the previous move.
     */
    private double score(BossTestAbility a, LivingEntity target, double distance) {
        if (a.boss().equals("observer")) {
            // Move names must match an ObserverMove constant, since valueOf throws otherwise.
            ObserverMove move = ObserverMove.valueOf(a.move().toUpperCase(Locale.ROOT));
            // Range is the move's reach plus half the target's width, e.g. reach 3 against a
            // 0.6-wide target allows 3.3 blocks.
            if (!move.attack() || distance > move.reach + target.getBbWidth() / 2.0F) return 0.0;
            return previous.equals(a.boss() + "." + a.move()) ? 1.0 : 4.0;
        }
        if (a.boss().equals("martial_master")) {
            MartialMasterMove move = MartialMasterMove.valueOf(a.move().toUpperCase(Locale.ROOT));
            if (!move.attack()) return 0.0;
            // LUNGE_PUNCH gets a fixed 7-block range; other moves use reach plus half the target's
            // width.
            if (distance > (move == MartialMasterMove.LUNGE_PUNCH ? 7.0 : move.reach + target.getBbWidth() / 2.0F)) return 0.0;
            return previous.equals(a.boss() + "." + a.move()) ? 1.0 : 5.0;
        }
        // Moves named here count as melee (4-block range, base 5); all others reach 32 blocks with
        // base 3.
        boolean melee = Set.of("combo", "backstab", "counter", "crush", "toss", "reel", "feint", "execution").contains(a.move());
        if ((melee && distance > 4.0) || (!melee && distance > 32.0)) return 0.0;
        // Heals are offered only at or below half health, e.g. 50 of 100 or less.
        if (a.boss().equals("chosen_one") && a.move().contains("heal") && owner.getHealth() > owner.getMaxHealth() * 0.5) return 0.0;
        double score = melee ? 5.0 : 3.0;
        if (target.isBlocking() && Set.of("crush", "blue", "dismantle", "world_cut", "ice_shock").contains(a.move())) score += 5.0;
        // A squared horizontal speed above 0.04 means the target moves faster than 0.2 blocks per
        // tick.
        if (target.getDeltaMovement().horizontalDistanceSqr() > .04 && Set.of("vines", "cage", "pillar", "blue").contains(a.move())) score += 4.0;
        if (distance > 8.0 && Set.of("dash", "jarona", "lunge", "max_blue").contains(a.move())) score += 5.0;
        // Repeating the previous move keeps 30% of its score, so 8.0 becomes 2.4.
        if (previous.equals(a.boss() + "." + a.move())) score *= .3;
        return score;
    }

    /**
     * Runs the type's prepareAbilityTest on a fresh actor; other types are left as created.
     */
    private void prepare() {
        switch (actor) {
            case FloweryEntity f -> f.prepareAbilityTest();
            case OppressorEntity o -> o.prepareAbilityTest();
            case SetsunaEntity s -> s.prepareAbilityTest();
            case NoelleEntity n -> n.prepareAbilityTest();
            case MurdererEntity m -> m.prepareAbilityTest();
            case ChosenOneEntity c -> c.prepareAbilityTest();
            case MartialMasterEntity m -> m.prepareAbilityTest();
            case ObserverEntity o -> o.prepareAbilityTest();
            default -> {}
        }
    }

    /**
     * Overwrites the actor with the owner's current state before a move starts and on every tick,
     * so any health the actor lost since the last call does not carry over.
     */
    private void sync() {
        actor.setPos(owner.position()); actor.setYRot(owner.getYRot()); actor.setXRot(owner.getXRot());
        actor.yBodyRot = owner.yBodyRot; actor.yHeadRot = owner.yHeadRot; actor.setOnGround(owner.onGround());
        actor.setDeltaMovement(owner.getDeltaMovement()); actor.setTarget(owner.getTarget());
        actor.getAttributes().assignAllValues(owner.getAttributes()); actor.setHealth(owner.getHealth());
        // Only skills the actor already has get the owner's mastery and toggle state; owner skills
        // it lacks are not added.
        for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(owner).getLearnedSkills()) if (SkillAPI.getSkillsFrom(actor).getSkill(skill.getSkill()).isPresent()) {
            ManasSkillInstance local = SkillAPI.getSkillsFrom(actor).getSkill(skill.getSkill()).orElseThrow();
            local.setMastery(skill.getMastery()); local.setToggled(skill.isToggled());
        }
        // Stacks are copied so the actor's changes never touch the owner's items.
        for (EquipmentSlot slot : EquipmentSlot.values()) actor.setItemSlot(slot, owner.getItemBySlot(slot).copy());
        IExistence targetPool = TensuraStorages.getExistenceFrom(actor), sourcePool = TensuraStorages.getExistenceFrom(owner);
        // Energy pools are copied only when both entities have existence storage.
        if (sourcePool != null && targetPool != null) { targetPool.setAlignment(sourcePool.getAlignment()); targetPool.setMagicule(sourcePool.getMagicule()); targetPool.setAura(sourcePool.getAura()); }
    }

    /**
     * Drives one tick of the running move, then pulls the owner to follow it.
     */
    public void tick() {
        generated.removeIf(Entity::isRemoved);
        if (actor == null) return;
        // Ends the move once the family or its required evolution is lost or the actor has been
        // removed.
        if (!supportedFamilies().contains(family) || (requiresEvolution && !evolved(family)) || actor.isRemoved()) { close(); return; }
        // Syncing first means the before-values below start from the owner's state, so
        // transferCosts passes on only this tick's change.
        sync(); ++actor.tickCount;
        Vec3 position = owner.position(), motion = owner.getDeltaMovement(); float hpBefore = actor.getHealth(); double magicBefore = energy(actor, true), auraBefore = energy(actor, false);
        CopyBossMoves before = emitting; emitting = this;
        try {
            // Skill ticking and the actor's own move logic both run with emitting set, so anything
            // they spawn is tracked.
            AbilitySkillTickMixin.tensuraallthebosses$tick(actor, actor.level(), SkillAPI.getSkillsFrom(actor));
            switch (actor) { case FloweryEntity f -> f.tickAbilityTest(); case OppressorEntity o -> o.tickAbilityTest(); case SetsunaEntity s -> s.tickAbilityTest(); case NoelleEntity n -> n.tickAbilityTest(); case MurdererEntity m -> m.tickAbilityTest(); case ChosenOneEntity c -> c.tickAbilityTest(); case BerserkEntity b -> b.tickAbilityTest(); case ObserverEntity o -> o.tickAbilityTest(); case MartialMasterEntity m -> m.tickAbilityTest(); default -> {} }
        } finally { emitting = before; }
        transferCosts(hpBefore, magicBefore, auraBefore);
        // Follow the actor's movement only where the owner fits.
        Vec3 offset = actor.position().subtract(position);
        // Shifts of 0.01 blocks or less (1.0E-4 squared) are ignored; larger ones move the owner
        // only if its box fits there.
        if (offset.lengthSqr() > 1.0E-4 && owner.level().noCollision(owner, owner.getBoundingBox().move(offset))) owner.setPos(actor.position());
        // Marking impulse and hurtMarked lets the owner's new velocity be sent to clients.
        if (actor.getDeltaMovement().distanceToSqr(motion) > 1.0E-4) { owner.setDeltaMovement(actor.getDeltaMovement()); owner.hasImpulse = true; owner.hurtMarked = true; }
        owner.setYRot(actor.getYRot()); owner.setXRot(actor.getXRot()); owner.yBodyRot = actor.yBodyRot; owner.yHeadRot = actor.yHeadRot; syncPose();
    }

    /**
     * Reads magicule when magic is true, aura otherwise; 0 when the entity has no existence
     * storage.
     */
    private static double energy(LivingEntity caster, boolean magic) { IExistence e = TensuraStorages.getExistenceFrom(caster); return e == null ? 0.0 : magic ? e.getMagicule() : e.getAura(); }
    /**
     * Only health gains reach the owner, as healing; magicule and aura change by the actor's net
     * change, floored at 0, e.g. actor 1000 to 700 takes 300 from the owner.
     */
    private void transferCosts(float hpBefore, double magicBefore, double auraBefore) { if (actor.getHealth() > hpBefore) owner.heal(actor.getHealth() - hpBefore); IExistence e = TensuraStorages.getExistenceFrom(owner); if (e != null) { e.setMagicule(Math.max(0.0, e.getMagicule() + energy(actor, true) - magicBefore)); e.setAura(Math.max(0.0, e.getAura() + energy(actor, false) - auraBefore)); } }

    /**
     * Some types report the move's id() and others its ordinal(); unlisted types send 0 and 0.
     */
    private void syncPose() {
        int move = 0, ticks = 0;
        switch (actor) {
            case FloweryEntity f -> { move = f.getMove().id(); ticks = f.getAnimationTicks(); }
            case OppressorEntity o -> { move = o.getMove().id(); ticks = o.getAnimationTicks(); }
            case SetsunaEntity s -> { move = s.getMove().id(); ticks = s.getAnimationTicks(); }
            case NoelleEntity n -> { move = n.getMove().id(); ticks = n.getAnimationTicks(); }
            case MurdererEntity m -> { move = m.getMove().ordinal(); ticks = m.getMoveTicks(); }
            case ChosenOneEntity c -> { move = c.getMove().id(); ticks = c.getMoveTicks(); }
            case BerserkEntity b -> { move = b.getMove().ordinal(); ticks = b.getMoveTicks(); }
            case ObserverEntity o -> { move = o.getMove().ordinal(); ticks = o.getMoveTicks(); }
            case MartialMasterEntity m -> { move = m.getMove().ordinal(); ticks = m.getAnimationTicks(); }
            default -> {}
        }
        owner.syncCopiedPose(family, move, ticks);
    }

    /**
     * False when there is no actor; Setsuna and Berserk report through their own isBusy.
     */
    public boolean busy() {
        if (actor instanceof SetsunaEntity setsuna) return setsuna.isBusy();
        if (actor instanceof BerserkEntity b) return b.isBusy();
        return actor != null && BossTestAbility.busy(actor);
    }

    /**
     * Ticks effects that linger after a move and returns true while any remain; unlike tick it
     * does not sync the actor with the owner.
     */
    public boolean tickResiduals() {
        generated.removeIf(Entity::isRemoved);
        if (actor == null) return false;
        // A gone or dead owner, or a lost family or evolution, ends everything at once.
        if (owner.isRemoved() || !owner.isAlive() || !supportedFamilies().contains(family) || (requiresEvolution && !evolved(family))) { close(); return false; }
        ++actor.tickCount;
        CopyBossMoves before = emitting; emitting = this;
        try {
            switch (actor) { case FloweryEntity f -> f.tickResidualEffects(); case NoelleEntity n -> n.tickResidualEffects(); case SetsunaEntity s -> s.tickResidualEffects(); case ChosenOneEntity c -> c.tickResidualEffects(); default -> {} }
        } finally { emitting = before; }
        // Still pending while any spawned entity lives or the actor type reports a lingering
        // effect (for Setsuna, an active domain).
        boolean pending = !generated.isEmpty() || switch (actor) { case FloweryEntity f -> f.hasResidualEffects(); case NoelleEntity n -> n.hasResidualEffects(); case SetsunaEntity s -> s.isDomainActive(); case ChosenOneEntity c -> c.hasResidualEffects(); default -> false; };
        if (!pending) close();
        return pending;
    }

    /**
     * Stops the actor's skills ticking in SkillStorage but keeps the actor and its spawned
     * entities.
     */
    public void retire() { if (actor != null) SkillStorage.removeTickingSkill(actor); }

    /**
     * Setsuna ends its ability test before discard; the OWNERS entry goes before actor is set to
     * null so later lookups miss it.
     */
    private void releaseActor() {
        if (actor == null) return;
        if (actor instanceof SetsunaEntity s) s.endAbilityTest();
        SkillStorage.removeTickingSkill(actor); actor.discard(); OWNERS.remove(actor); actor = null;
    }

    /**
     * Also discards every entity the moves spawned, then empties the set.
     */
    public void close() { releaseActor(); generated.forEach(Entity::discard); generated.clear(); }
}
