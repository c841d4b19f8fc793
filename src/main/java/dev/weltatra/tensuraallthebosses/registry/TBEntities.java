/*
 * Declares the entity types for the mod's boss mobs, their clones, and their projectile and effect
 * helpers in one NeoForge deferred register. Each type is built inside its supplier from an
 * EntityType.Builder. Most boss bodies get a 0.6 by 1.8 box with a 1.62 eye height, the vanilla
 * player's standing size; Berserk is wider at 0.9. Every helper uses MobCategory.MISC and every
 * helper and clone is marked noSave, so none of them is written to disk: they vanish when their
 * chunk unloads or the world reloads. TBItems refers to these holders for its spawn eggs. The
 * types exist only after register has hooked the deferred register into the mod bus.
 */
package dev.weltatra.tensuraallthebosses.registry;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.entity.analyst.AnalystEntity;
import dev.weltatra.tensuraallthebosses.entity.berserk.BerserkEntity;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingCloneEntity;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingEntity;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterEntity;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererCloneEntity;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererEntity;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererKnifeEntity;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleEntity;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.GravityOrbEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.entity.slash.SeveranceSlashEntity;
import dev.weltatra.tensuraallthebosses.entity.sniper.MagiculeBoltEntity;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperEntity;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperSpearEntity;
import dev.weltatra.tensuraallthebosses.worldboss.WorldBossEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entity-type registrations.
 */
public final class TBEntities {

    /**
     * Holds every entity type below under the tensuraallthebosses namespace. Each lambda passed to
     * register runs only when this register handles the entity-type registry event, so the
     * EntityType objects are built at that moment and not when the class loads. Each builder's
     * build call gets the full id string from TensuraAllTheBosses.id with the same path as its
     * registry name, so both names for a type stay identical.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "tensuraallthebosses");

    /** Generic world-boss entity: tiny bounding box, not saved, fire-immune. */
    public static final DeferredHolder<EntityType<?>, EntityType<WorldBossEntity>> WORLD_BOSS_PROTOTYPE =
            ENTITIES.register("world_boss_prototype", () -> EntityType.Builder
                    .<WorldBossEntity>of(WorldBossEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("world_boss_prototype").toString()));

    // --- Analyst ---

    public static final DeferredHolder<EntityType<?>, EntityType<AnalystEntity>> ANALYST =
            ENTITIES.register("analyst", () -> EntityType.Builder
                    .<AnalystEntity>of(AnalystEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.8f)
                    .eyeHeight(1.62f)
                    .clientTrackingRange(12)
                    .build(TensuraAllTheBosses.id("analyst").toString()));

    // --- Berserk ---

    public static final DeferredHolder<EntityType<?>, EntityType<BerserkEntity>> BERSERK =
            ENTITIES.register("berserk", () -> EntityType.Builder
                    .<BerserkEntity>of(BerserkEntity::new, MobCategory.MONSTER)
                    .sized(0.9f, 1.8f)
                    .eyeHeight(1.62f)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("berserk").toString()));

    // --- Setsuna ---

    public static final DeferredHolder<EntityType<?>, EntityType<SetsunaEntity>> SETSUNA =
            ENTITIES.register("setsuna", () -> EntityType.Builder
                    .<SetsunaEntity>of(SetsunaEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.8f)
                    .eyeHeight(1.62f)
                    .clientTrackingRange(12)
                    .build(TensuraAllTheBosses.id("setsuna").toString()));

    // --- Noelle ---

    public static final DeferredHolder<EntityType<?>, EntityType<NoelleEntity>> NOELLE =
            ENTITIES.register("noelle", () -> EntityType.Builder
                    .<NoelleEntity>of(NoelleEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.8f)
                    .eyeHeight(1.62f)
                    .clientTrackingRange(12)
                    .build(TensuraAllTheBosses.id("noelle").toString()));

    // --- The Chosen One ---

    public static final DeferredHolder<EntityType<?>, EntityType<ChosenOneEntity>> CHOSEN_ONE =
            ENTITIES.register("chosen_one", () -> EntityType.Builder
                    .<ChosenOneEntity>of(ChosenOneEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .eyeHeight(1.62f)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("chosen_one").toString()));

    // --- Flowery ---

    public static final DeferredHolder<EntityType<?>, EntityType<FloweryEntity>> FLOWERY =
            ENTITIES.register("flowery", () -> EntityType.Builder
                    .<FloweryEntity>of(FloweryEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.8f)
                    .eyeHeight(1.62f)
                    .clientTrackingRange(12)
                    .build(TensuraAllTheBosses.id("flowery").toString()));

    // --- Oppressor ---

    public static final DeferredHolder<EntityType<?>, EntityType<OppressorEntity>> OPPRESSOR =
            ENTITIES.register("oppressor", () -> EntityType.Builder
                    .<OppressorEntity>of(OppressorEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.8f)
                    .eyeHeight(1.62f)
                    .clientTrackingRange(12)
                    .build(TensuraAllTheBosses.id("oppressor").toString()));

    /**
     * Small MISC helper with a half-block cube hitbox. noSave drops it on chunk unload or restart,
     * and fireImmune keeps fire and lava from setting it alight. updateInterval(1) sends its
     * position to clients every tick instead of the builder's default of every few ticks, so fast
     * movement does not appear to stutter. It is tracked from 8 chunks, about 128 blocks, which is
     * the shortest range in this class and is shared only with the murderer's knife.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SeveranceSlashEntity>> SEVERANCE_SLASH =
            ENTITIES.register("severance_slash", () -> EntityType.Builder
                    .<SeveranceSlashEntity>of(SeveranceSlashEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("severance_slash").toString()));

    /**
     * Same half-block cube, noSave, fire immunity and per-tick updates as the severance slash.
     * Clients track it from 10 chunks, about 160 blocks, so it stays visible from farther away
     * than the slash.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GravityOrbEntity>> GRAVITY_ORB =
            ENTITIES.register("gravity_orb", () -> EntityType.Builder
                    .<GravityOrbEntity>of(GravityOrbEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("gravity_orb").toString()));

    /**
     * Uses the same 0.1-block box as the world-boss prototype, so it has almost no body to hit or
     * pick. Like the prototype it is unsaved, fire-immune and updated every tick. Its tracking
     * range is 10 chunks instead of the prototype's 16, so it drops out of client view sooner.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BossEffectEntity>> BOSS_EFFECT =
            ENTITIES.register("boss_effect", () -> EntityType.Builder
                    .<BossEffectEntity>of(BossEffectEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("boss_effect").toString()));

    // --- Murderer ---

    public static final DeferredHolder<EntityType<?>, EntityType<MurdererEntity>> MURDERER =
            ENTITIES.register("murderer", () -> EntityType.Builder
                    .<MurdererEntity>of(MurdererEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.8f)
                    .eyeHeight(1.62f)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("murderer").toString()));

    /** Murderer's clone — same bounds and eye height as {@link MurdererEntity}; never saved. */
    public static final DeferredHolder<EntityType<?>, EntityType<MurdererCloneEntity>> MURDERER_CLONE =
            ENTITIES.register("murderer_clone", () -> EntityType.Builder
                    .<MurdererCloneEntity>of(MurdererCloneEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.8f)
                    .eyeHeight(1.62f)
                    .noSave()
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("murderer_clone").toString()));

    /**
     * Quarter-block hitbox, unsaved and updated every tick like the other small helpers. Like the
     * Sniper's bolt and spear, it is built without fireImmune, so it gets no fire exemption,
     * unlike the slash, orb and effect entities.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MurdererKnifeEntity>> MURDERER_KNIFE =
            ENTITIES.register("murderer_knife", () -> EntityType.Builder
                    .<MurdererKnifeEntity>of(MurdererKnifeEntity::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .noSave()
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("murderer_knife").toString()));

    // --- Changeling ---

    public static final DeferredHolder<EntityType<?>, EntityType<ChangelingEntity>> CHANGELING =
            ENTITIES.register("changeling", () -> EntityType.Builder
                    .<ChangelingEntity>of(ChangelingEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.8f)
                    .eyeHeight(1.62f)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("changeling").toString()));

    /** Changeling's clone — same bounds and eye height as {@link ChangelingEntity}; never saved. */
    public static final DeferredHolder<EntityType<?>, EntityType<ChangelingCloneEntity>> CHANGELING_CLONE =
            ENTITIES.register("changeling_clone", () -> EntityType.Builder
                    .<ChangelingCloneEntity>of(ChangelingCloneEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.8f)
                    .eyeHeight(1.62f)
                    .noSave()
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("changeling_clone").toString()));

    // --- Martial Master ---

    public static final DeferredHolder<EntityType<?>, EntityType<MartialMasterEntity>> MARTIAL_MASTER =
            ENTITIES.register("martial_master", () -> EntityType.Builder
                    .<MartialMasterEntity>of(MartialMasterEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.8f)
                    .eyeHeight(1.62f)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("martial_master").toString()));

    // --- Observer ---

    public static final DeferredHolder<EntityType<?>, EntityType<ObserverEntity>> OBSERVER =
            ENTITIES.register("observer", () -> EntityType.Builder
                    .<ObserverEntity>of(ObserverEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.8f)
                    .eyeHeight(1.62f)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("observer").toString()));

    // --- Sniper ---

    public static final DeferredHolder<EntityType<?>, EntityType<SniperEntity>> SNIPER =
            ENTITIES.register("sniper", () -> EntityType.Builder
                    .<SniperEntity>of(SniperEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.8f)
                    .eyeHeight(1.62f)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("sniper").toString()));

    /** Sniper projectile — see {@link MagiculeBoltEntity}. */
    public static final DeferredHolder<EntityType<?>, EntityType<MagiculeBoltEntity>> MAGICULE_BOLT =
            ENTITIES.register("magicule_bolt", () -> EntityType.Builder
                    .<MagiculeBoltEntity>of(MagiculeBoltEntity::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .noSave()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("magicule_bolt").toString()));

    /** Sniper projectile — see {@link SniperSpearEntity}. */
    public static final DeferredHolder<EntityType<?>, EntityType<SniperSpearEntity>> SNIPER_SPEAR =
            ENTITIES.register("sniper_spear", () -> EntityType.Builder
                    .<SniperSpearEntity>of(SniperSpearEntity::new, MobCategory.MISC)
                    .sized(0.4f, 0.4f)
                    .noSave()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build(TensuraAllTheBosses.id("sniper_spear").toString()));

    /**
     * No instances; the class only carries static holders.
     */
    private TBEntities() {}

    /**
     * Call this once with the mod event bus while the mod is being constructed, before the
     * entity-type registry event fires. If it is skipped, none of these types are registered and
     * reading any holder fails because it never binds.
     */
    public static void register(IEventBus modBus) {
        // Reaching ENTITIES here first runs this class's static initializer, so every register
        // call above has queued its entry before the register is attached.
        ENTITIES.register(modBus);
    }
}
