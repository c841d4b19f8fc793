/*
 * Builds a fixed catalogue of boss moves that can be started on demand, and drives each entry on a
 * boss entity. The static block fills ALL once, when the class loads, with keys shaped
 * "boss.move". For a chosen entry, newMoveState makes a fresh boss of the matching type and start
 * begins the move on it with an optional target; busy then reports whether that boss is still
 * occupied. start recovers the move enum by upper-casing the stored name, so keys built from
 * lower-cased enum names map back to the same constants.
 */
package dev.weltatra.tensuraallthebosses.command;

import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneEntity;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneMove;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryMove;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterEntity;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterMove;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererEntity;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererMove;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleEntity;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleMove;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverEntity;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverMove;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorMove;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaMove;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperEntity;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperMove;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** One boss move that can be started on demand for testing, keyed as "boss.move". */
public record BossTestAbility(String boss, String move, boolean awakened, boolean needsTarget) {
    /**
     * Entries keep their insertion order. Putting an existing key again replaces its value but
     * keeps its original position.
     */
    public static final Map<String, BossTestAbility> ALL;
    static {
        Map<String, BossTestAbility> values = new LinkedHashMap<>();
        // The awakened flag makes start awaken the actor before the move. Here "noelle.ice_shock"
        // is stored with awakened false and needsTarget true.
        add(values, "noelle", false, true, "ice_shock", "frost_spikes", "frost_step");
        add(values, "noelle", false, false, "glacial_ring");
        add(values, "noelle", true, true, "pillar", "hail");
        add(values, "flowery", false, true, "jarona", "combo", "vines", "assist", "sky_dive");
        add(values, "flowery", false, false, "blow_away");
        add(values, "flowery", true, true, "prism_rush", "soul_barrage");
        add(values, "oppressor", false, true, "blue", "reel", "crush", "flicker", "bleve", "toss", "red");
        add(values, "oppressor", false, false, "repel");
        add(values, "oppressor", true, true, "max_blue", "hollow_purple");
        add(values, "oppressor", true, false, "inversion");
        add(values, "setsuna", false, true, "combo", "dash", "dismantle", "cage", "cutter", "world_cut",
            "execution", "counter");
        add(values, "setsuna", false, false, "domain");
        add(values, "setsuna", true, true, "sever_rain", "bisection", "unravel");
        add(values, "murderer", false, true, "combo", "vanish", "stalk", "backstab", "lunge", "knife_fan",
            "feint");
        add(values, "murderer", false, false, "masquerade");
        add(values, "murderer", true, true, "requiem");
        // Each of these five hand-listed bosses also gets "awaken" and "phase_shift". For example,
        // "noelle.phase_shift" is upper-cased by start to PHASE_SHIFT and resolved through
        // NoelleMove.
        for (String boss : new String[]{"noelle", "flowery", "oppressor", "setsuna", "murderer"}) {
            add(values, boss, false, false, "awaken", "phase_shift");
        }
        // Only constants whose attack() is true become entries. A constant named FOO_BAR becomes
        // the key "chosen_one.foo_bar", and SUPPORT-kind moves are stored as not needing a target.
        for (ChosenOneMove move : ChosenOneMove.values()) {
            if (move.attack()) add(values, "chosen_one", move.awakened,
                move.kind != ChosenOneMove.Kind.SUPPORT, move.name().toLowerCase(Locale.ROOT));
        }
        add(values, "chosen_one", false, false, "awaken");
        for (MartialMasterMove move : MartialMasterMove.values()) {
            // Dodges are included too, and needsTarget mirrors attack(), so a dodge that is not an
            // attack is stored without a target requirement.
            if (move.attack() || move.dodge()) {
                add(values, "martial_master", move.awakened, move.attack(), move.name().toLowerCase(Locale.ROOT));
            }
        }
        add(values, "martial_master", false, false, "awaken");
        for (ObserverMove move : ObserverMove.values()) {
            // Attacks are included plus exactly one non-attack move, BLINDSPOT_STEP, which is
            // stored with needsTarget equal to its attack() value.
            if (move.attack() || move == ObserverMove.BLINDSPOT_STEP) {
                add(values, "observer", move.awakened, move.attack(), move.name().toLowerCase(Locale.ROOT));
            }
        }
        add(values, "observer", false, false, "awaken");
        for (SniperMove move : SniperMove.values()) {
            // Sniper attack entries are always marked as needing a target, whatever their kind.
            if (move.attack()) add(values, "sniper", move.awakened, true, move.name().toLowerCase(Locale.ROOT));
        }
        add(values, "sniper", false, false, "awaken");
        // Wrapping the map makes any later put or remove through ALL throw.
        ALL = Collections.unmodifiableMap(values);
    }

    /**
     * Adds one entry per name, all sharing the same boss and flags, and overwrites any entry
     * already under the same key.
     */
    private static void add(Map<String, BossTestAbility> values, String boss, boolean awakened,
            boolean needsTarget, String... names) {
        for (String name : names) {
            values.put(boss + "." + name, new BossTestAbility(boss, name, awakened, needsTarget));
        }
    }

    /**
     * Constructs a new boss of the entry's type in the given level; this method does not add it to
     * the world. Every boss name used in ALL has a case here, so only a record built with some
     * other name reaches the exception.
     */
    public Mob newMoveState(ServerLevel level) {
        return switch (boss) {
            case "noelle" -> new NoelleEntity(TBEntities.NOELLE.get(), level);
            case "flowery" -> new FloweryEntity(TBEntities.FLOWERY.get(), level);
            case "oppressor" -> new OppressorEntity(TBEntities.OPPRESSOR.get(), level);
            case "setsuna" -> new SetsunaEntity(TBEntities.SETSUNA.get(), level);
            case "murderer" -> new MurdererEntity(TBEntities.MURDERER.get(), level);
            case "chosen_one" -> new ChosenOneEntity(TBEntities.CHOSEN_ONE.get(), level);
            case "martial_master" -> new MartialMasterEntity(TBEntities.MARTIAL_MASTER.get(), level);
            case "observer" -> new ObserverEntity(TBEntities.OBSERVER.get(), level);
            case "sniper" -> new SniperEntity(TBEntities.SNIPER.get(), level);
            default -> throw new IllegalStateException("Unknown test boss: " + boss);
        };
    }

    /**
     * Awakened entries first call awaken(true) so the move runs from the awakened state. The
     * "awaken" entry instead calls awaken(false) and returns true without starting any move. Both
     * casts throw ClassCastException if the actor does not implement AwakenableBoss.
     */
    public boolean start(Mob actor, LivingEntity target) {
        if (awakened) ((AwakenableBoss) actor).awaken(true);
        if (move.equals("awaken")) {
            ((AwakenableBoss) actor).awaken(false);
            return true;
        }
        // For example, "glacial_ring" becomes "GLACIAL_RING". valueOf throws
        // IllegalArgumentException when the enum has no such constant.
        String id = move.toUpperCase(Locale.ROOT);
        return switch (actor) {
            case SniperEntity s -> s.beginMove(SniperMove.valueOf(id), target);
            case ObserverEntity o -> o.beginMove(ObserverMove.valueOf(id), target);
            case MartialMasterEntity m -> m.beginMove(MartialMasterMove.valueOf(id), target);
            case ChosenOneEntity c -> c.beginMove(ChosenOneMove.valueOf(id), target);
            // Noelle also takes a distance. With no target she is passed herself and a distance of
            // 0.
            case NoelleEntity n -> n.beginMove(NoelleMove.valueOf(id), target == null ? n : target,
                target == null ? 0F : n.distanceTo(target));
            // "jarona" and "dash" start from their wind-up states
            case FloweryEntity f -> f.beginMove(move.equals("jarona") ? FloweryMove.JARONA_WINDUP
                : FloweryMove.valueOf(id), target);
            case OppressorEntity o -> o.beginMove(OppressorMove.valueOf(id), target);
            case SetsunaEntity s -> {
                // Setsuna is given the target for her counter before any of her moves begins, not
                // only before "counter".
                s.prepareTestCounter(target);
                yield s.beginMove(move.equals("dash") ? SetsunaMove.DASH_PREP : SetsunaMove.valueOf(id), target);
            }
            // Murderer's beginMove result is not used, so start reports true for every Murderer
            // move that resolves.
            case MurdererEntity m -> { m.beginMove(MurdererMove.valueOf(id), target); yield true; }
            // Any other actor type starts nothing and reports false.
            default -> false;
        };
    }

    /**
     * The first four bosses answer through their own busy checks, and the others count as busy
     * while their current move is not NONE. Setsuna also stays busy while her domain is active,
     * even after her move has returned to NONE.
     */
    public static boolean busy(Mob actor) {
        return switch (actor) {
            case ObserverEntity o -> o.isBusy();
            case SniperEntity s -> s.isBusy();
            case MartialMasterEntity m -> m.isBusy();
            case ChosenOneEntity c -> c.busy();
            case NoelleEntity n -> n.getMove() != NoelleMove.NONE;
            case FloweryEntity f -> f.getMove() != FloweryMove.NONE;
            case OppressorEntity o -> o.getMove() != OppressorMove.NONE;
            case SetsunaEntity s -> s.getMove() != SetsunaMove.NONE || s.isDomainActive();
            case MurdererEntity m -> m.getMove() != MurdererMove.NONE;
            default -> false;
        };
    }
}
