/*
 * Bootstraps the mod when the loader constructs the class. It registers game rules, the entity,
 * item, sound, effect and skill registries, the per-boss event classes, battle telemetry, the
 * common config, spawning and taming protection, then adds three handlers to the mod event bus.
 * The attribute handler reads entity types from TBEntities and the tab handler reads items from
 * TBItems, so both depend on those registries having been given the mod bus here before the bus
 * fires these events. Only the registries that take the bus are tied to mod loading this way; the
 * other register calls take no bus.
 */
package dev.weltatra.tensuraallthebosses;

import dev.weltatra.tensuraallthebosses.battle.BossBattleHarness;
import dev.weltatra.tensuraallthebosses.command.TestAbilityPayload;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.BossTamingProtection;
import dev.weltatra.tensuraallthebosses.entity.analyst.AnalystEntity;
import dev.weltatra.tensuraallthebosses.entity.analyst.AnalystEvents;
import dev.weltatra.tensuraallthebosses.entity.berserk.BerserkEntity;
import dev.weltatra.tensuraallthebosses.entity.berserk.BerserkEvents;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingEntity;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingEvents;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneEntity;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneEvents;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEvents;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterEntity;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterEvents;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererCloneEntity;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererEntity;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleEntity;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverEntity;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverEvents;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEvents;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperEntity;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperEvents;
import dev.weltatra.tensuraallthebosses.registry.TBEffects;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;
import dev.weltatra.tensuraallthebosses.registry.TBGameRules;
import dev.weltatra.tensuraallthebosses.registry.TBItems;
import dev.weltatra.tensuraallthebosses.registry.TBSkills;
import dev.weltatra.tensuraallthebosses.registry.TBSounds;
import dev.weltatra.tensuraallthebosses.spawning.BossSpawns;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

@Mod(TensuraAllTheBosses.MODID)
public final class TensuraAllTheBosses {
    /**
     * Namespace for every id built through id(), and the prefix that BattleConfig.Fighter.entityId
     * adds to fighter ids written without a colon.
     */
    public static final String MODID = "tensuraallthebosses";

    /**
     * Runs once at mod construction; the listeners added here fire later during loading, not
     * inside this constructor.
     */
    public TensuraAllTheBosses(IEventBus modBus, ModContainer container) {
        TBGameRules.register();
        TBEntities.register(modBus);
        TBItems.register(modBus);
        TBSounds.register(modBus);
        TBEffects.register(modBus);
        TBSkills.register();
        // Passes a method reference, so payload registration happens when the matching mod-bus
        // event fires rather than at this call.
        modBus.addListener(TestAbilityPayload::register);
        BossBattleHarness.registerTensuraTelemetry();
        ChangelingEvents.register();
        FloweryEvents.register();
        ChosenOneEvents.register();
        OppressorEvents.register();
        AnalystEvents.register();
        BerserkEvents.register();
        MartialMasterEvents.register();
        ObserverEvents.register();
        SniperEvents.register();
        // Registers the COMMON spec from TBConfig; the loader reads the config file after this
        // registration, not during it.
        container.registerConfig(ModConfig.Type.COMMON, TBConfig.SPEC);
        BossSpawns.register();
        BossTamingProtection.register();
        // The parameter type of each handler decides which mod-bus event it receives.
        modBus.addListener(TensuraAllTheBosses::registerAttributes);
        modBus.addListener(TensuraAllTheBosses::registerSpawnPlacements);
        modBus.addListener(TensuraAllTheBosses::fillCreativeTabs);
    }

    /**
     * Builds an id in this mod's namespace, e.g. id("flowery") gives
     * "tensuraallthebosses:flowery".
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    /**
     * A living entity type that is not put here has no attribute set; each call builds a fresh one
     * from its class's builder.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(TBEntities.OBSERVER.get(), ObserverEntity.createAttributes().build());
        event.put(TBEntities.SNIPER.get(), SniperEntity.createAttributes().build());
        event.put(TBEntities.CHANGELING.get(), ChangelingEntity.createAttributes().build());
        // The changeling clone reuses ChangelingEntity's attributes, while the murderer clone
        // below has a builder of its own.
        event.put(TBEntities.CHANGELING_CLONE.get(), ChangelingEntity.createAttributes().build());
        event.put(TBEntities.ANALYST.get(), AnalystEntity.createAttributes().build());
        event.put(TBEntities.BERSERK.get(), BerserkEntity.createAttributes().build());
        event.put(TBEntities.MARTIAL_MASTER.get(), MartialMasterEntity.createAttributes().build());
        event.put(TBEntities.SETSUNA.get(), SetsunaEntity.createAttributes().build());
        event.put(TBEntities.NOELLE.get(), NoelleEntity.createAttributes().build());
        event.put(TBEntities.CHOSEN_ONE.get(), ChosenOneEntity.createAttributes().build());
        event.put(TBEntities.FLOWERY.get(), FloweryEntity.createAttributes().build());
        event.put(TBEntities.OPPRESSOR.get(), OppressorEntity.createAttributes().build());
        event.put(TBEntities.MURDERER.get(), MurdererEntity.createAttributes().build());
        event.put(TBEntities.MURDERER_CLONE.get(), MurdererCloneEntity.createAttributes().build());
    }

    /**
     * Placement rules come from BossSpawns, which also registered itself in the constructor.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        BossSpawns.registerPlacements(event);
    }

    /**
     * The event fires once per creative tab; each check matches a single tab key, so an item shows
     * up only in the tab whose block lists it. Neither clone type gets a spawn egg here.
     */
    private static void fillCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(TBItems.OBSERVER_SPAWN_EGG.get());
            event.accept(TBItems.SNIPER_SPAWN_EGG.get());
            event.accept(TBItems.CHANGELING_SPAWN_EGG.get());
            event.accept(TBItems.ANALYST_SPAWN_EGG.get());
            event.accept(TBItems.BERSERK_SPAWN_EGG.get());
            event.accept(TBItems.MARTIAL_MASTER_SPAWN_EGG.get());
            event.accept(TBItems.SETSUNA_SPAWN_EGG.get());
            event.accept(TBItems.NOELLE_SPAWN_EGG.get());
            event.accept(TBItems.FLOWERY_SPAWN_EGG.get());
            event.accept(TBItems.CHOSEN_ONE_SPAWN_EGG.get());
            event.accept(TBItems.OPPRESSOR_SPAWN_EGG.get());
            event.accept(TBItems.MURDERER_SPAWN_EGG.get());
        }
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(TBItems.THORN_RING.get());
            event.accept(TBItems.WAND_OF_COMBAT.get());
            event.accept(TBItems.AWAKENING_STICK.get());
        }
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(TBItems.WORLD_BOSS_DEVELOPER.get());
            event.accept(TBItems.MUSIC_DISC_SETSUNA.get());
            event.accept(TBItems.MUSIC_DISC_NOELLE.get());
            event.accept(TBItems.MUSIC_DISC_FLOWERY.get());
        }
    }
}
