/*
 * Registers the boss music and voice sound events into a deferred register under the
 * "tensuraallthebosses" namespace. The holders stay unresolved until register(modBus) attaches the
 * register to the mod event bus and the registry event fires. Music entries are written out in
 * full, and voice entries go through the voice helper. Both paths build a variable-range event
 * whose id uses the same path string as its registry key.
 */
package dev.weltatra.tensuraallthebosses.registry;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** 보스 음악과 보이스 SoundEvent 등록. */
public final class TBSounds {

    /**
     * This must stay declared above every holder field, because static initializers run in textual
     * order and each field calls SOUNDS.register while the class loads; moving it lower would
     * leave it null at that point.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "tensuraallthebosses");

    /** 같은 경로 이름의 가변 거리 SoundEvent를 등록한다. */
    private static DeferredHolder<SoundEvent, SoundEvent> voice(String path) {
        // The supplier runs only when the registry event fires, so TensuraAllTheBosses.id(path) is
        // not built during class loading. The registry path and the sound id share the same
        // string.
        return SOUNDS.register(path, () -> SoundEvent.createVariableRangeEvent(TensuraAllTheBosses.id(path)));
    }

    /** 세츠나 각성 음악. */
    public static final DeferredHolder<SoundEvent, SoundEvent> SETSUNA_AWAKENED =
            SOUNDS.register("music.setsuna_awakened",
                    () -> SoundEvent.createVariableRangeEvent(TensuraAllTheBosses.id("music.setsuna_awakened")));

    /** 노엘 각성 음악. */
    public static final DeferredHolder<SoundEvent, SoundEvent> NOELLE_AWAKENED =
            SOUNDS.register("music.noelle_awakened",
                    () -> SoundEvent.createVariableRangeEvent(TensuraAllTheBosses.id("music.noelle_awakened")));

    /** 플라워리 각성 음악. */
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOWERY_AWAKENED =
            SOUNDS.register("music.flowery_awakened",
                    () -> SoundEvent.createVariableRangeEvent(TensuraAllTheBosses.id("music.flowery_awakened")));

    /** 플라워리 보이스. */
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOWERY_POWERS = voice("flowery.powers");
    /**
     * Each voice path below becomes its registry key in this namespace, for example
     * tensuraallthebosses:flowery.omega. Two holders with the same path would clash when
     * registering.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOWERY_OMEGA = voice("flowery.omega");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOWERY_HERO = voice("flowery.hero");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOWERY_PREDICTABLE = voice("flowery.predictable");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOWERY_JARONA = voice("flowery.jarona");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOWERY_HERE_I_COME = voice("flowery.here_i_come");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOWERY_SAN_FRANDISCO = voice("flowery.san_frandisco");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOWERY_MYSTERIOUS_WIND = voice("flowery.mysterious_wind");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOWERY_PRISM_BLOW = voice("flowery.prism_blow");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOWERY_TAKE_THAT = voice("flowery.take_that");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOWERY_ONE_MORE_FOR_THE_FANS = voice("flowery.one_more_for_the_fans");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOWERY_ITS_ME = voice("flowery.its_me");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOWERY_NO = voice("flowery.no");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOWERY_SORRY = voice("flowery.sorry");

    /**
     * The class only holds static registrations and is never instantiated.
     */
    private TBSounds() {
    }

    /**
     * This must be called once during mod construction, before registries fire. Until then, every
     * holder in this class has no bound SoundEvent.
     */
    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }
}
