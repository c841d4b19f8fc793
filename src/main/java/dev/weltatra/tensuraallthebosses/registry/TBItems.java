/*
 * Registers the mod's items in one NeoForge item register: spawn eggs for the boss entities, three
 * single-stack special items, a plain ring item, and three music discs. Each egg is given a
 * TBEntities holder instead of a resolved EntityType, so it can be constructed without the entity
 * type being available yet and reads the type only when used. The disc properties come from the
 * disc and song helpers at the bottom, which point each disc at a jukebox song by key. Nothing
 * here is constructed until register has attached the register to the mod bus.
 */
package dev.weltatra.tensuraallthebosses.registry;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.item.AwakeningStick;
import dev.weltatra.tensuraallthebosses.item.CombatWand;
import dev.weltatra.tensuraallthebosses.item.WorldBossDeveloperItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item + spawn-egg registrations.
 */
public final class TBItems {

    /**
     * createItems returns the item-specific register variant, whose register calls hand back
     * DeferredItem holders typed to each item class.
     */
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("tensuraallthebosses");

    // Spawn eggs
    public static final DeferredItem<DeferredSpawnEggItem> ANALYST_SPAWN_EGG =
            ITEMS.register("analyst_spawn_egg",
                    () -> new DeferredSpawnEggItem(TBEntities.ANALYST, 0x202E46, 0x6AE8DF, new Item.Properties()));

    /**
     * Every egg takes two hex RGB colours, the base shade first and the spot shade second;
     * 0x477D38 here is the base and 0x752A30 the spots.
     */
    public static final DeferredItem<DeferredSpawnEggItem> BERSERK_SPAWN_EGG =
            ITEMS.register("berserk_spawn_egg",
                    () -> new DeferredSpawnEggItem(TBEntities.BERSERK, 0x477D38, 0x752A30, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> SETSUNA_SPAWN_EGG =
            ITEMS.register("setsuna_spawn_egg",
                    () -> new DeferredSpawnEggItem(TBEntities.SETSUNA, 0xEDE6E0, 0xC0122E, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> NOELLE_SPAWN_EGG =
            ITEMS.register("noelle_spawn_egg",
                    () -> new DeferredSpawnEggItem(TBEntities.NOELLE, 0xF6D56A, 0xF4F7FB, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> CHOSEN_ONE_SPAWN_EGG =
            ITEMS.register("chosen_one_spawn_egg",
                    () -> new DeferredSpawnEggItem(TBEntities.CHOSEN_ONE, 0xF8F0D4, 0xDDB647, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> FLOWERY_SPAWN_EGG =
            ITEMS.register("flowery_spawn_egg",
                    () -> new DeferredSpawnEggItem(TBEntities.FLOWERY, 0xF2D23A, 0x3FA34D, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> OPPRESSOR_SPAWN_EGG =
            ITEMS.register("oppressor_spawn_egg",
                    () -> new DeferredSpawnEggItem(TBEntities.OPPRESSOR, 0x1B1D2A, 0x6FB8FF, new Item.Properties()));

    /**
     * stacksTo(1) keeps each wand in its own slot.
     */
    public static final DeferredItem<CombatWand> WAND_OF_COMBAT =
            ITEMS.register("wand_of_combat",
                    () -> new CombatWand(new Item.Properties().stacksTo(1)));

    /**
     * Single-stack like the wand, and RARE, which changes how its name is coloured in tooltips.
     */
    public static final DeferredItem<AwakeningStick> AWAKENING_STICK =
            ITEMS.register("awakening_stick",
                    () -> new AwakeningStick(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    /**
     * EPIC rarity, one step above the awakening stick's RARE, and also limited to one per stack.
     */
    public static final DeferredItem<WorldBossDeveloperItem> WORLD_BOSS_DEVELOPER =
            ITEMS.register("world_boss_developer",
                    () -> new WorldBossDeveloperItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final DeferredItem<DeferredSpawnEggItem> MURDERER_SPAWN_EGG =
            ITEMS.register("murderer_spawn_egg",
                    () -> new DeferredSpawnEggItem(TBEntities.MURDERER, 0x17131F, 0xB22F54, new Item.Properties()));

    /**
     * An ordinary Item with no behaviour of its own; it stacks to 16 instead of the default 64.
     */
    public static final DeferredItem<Item> THORN_RING =
            ITEMS.register("thorn_ring",
                    () -> new Item(new Item.Properties().stacksTo(16)));

    /** Music discs, each playing its own jukebox song. */
    public static final DeferredItem<Item> MUSIC_DISC_SETSUNA =
            ITEMS.register("music_disc_setsuna", () -> new Item(disc(song("setsuna_awakened"))));
    /**
     * Same disc pattern as the Setsuna disc; only the song path differs.
     */
    public static final DeferredItem<Item> MUSIC_DISC_NOELLE =
            ITEMS.register("music_disc_noelle", () -> new Item(disc(song("noelle_awakened"))));
    public static final DeferredItem<Item> MUSIC_DISC_FLOWERY =
            ITEMS.register("music_disc_flowery", () -> new Item(disc(song("flowery_awakened"))));

    public static final DeferredItem<DeferredSpawnEggItem> CHANGELING_SPAWN_EGG =
            ITEMS.register("changeling_spawn_egg",
                    () -> new DeferredSpawnEggItem(TBEntities.CHANGELING, 0x101615, 0x49FF66, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> MARTIAL_MASTER_SPAWN_EGG =
            ITEMS.register("martial_master_spawn_egg",
                    () -> new DeferredSpawnEggItem(TBEntities.MARTIAL_MASTER, 0xDFD8BF, 0x9B392E, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> OBSERVER_SPAWN_EGG =
            ITEMS.register("observer_spawn_egg",
                    () -> new DeferredSpawnEggItem(TBEntities.OBSERVER, 0x243648, 0x79D9EF, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> SNIPER_SPAWN_EGG =
            ITEMS.register("sniper_spawn_egg",
                    () -> new DeferredSpawnEggItem(TBEntities.SNIPER, 0x2E3328, 0xFF3B30, new Item.Properties()));

    /**
     * Shared disc properties: one per stack, RARE, and playable in a jukebox, which plays whatever
     * song the key names.
     */
    private static Item.Properties disc(ResourceKey<JukeboxSong> song) {
        // jukeboxPlayable stores only the key, so the song is resolved by name when played, not
        // when this item is created.
        return new Item.Properties().stacksTo(1).rarity(Rarity.RARE).jukeboxPlayable(song);
    }

    /**
     * Builds only a key into the jukebox-song registry from a mod-namespaced path such as
     * setsuna_awakened; a song entry with that same path must exist for the disc to find it.
     */
    private static ResourceKey<JukeboxSong> song(String path) {
        return ResourceKey.create(Registries.JUKEBOX_SONG, TensuraAllTheBosses.id(path));
    }

    /**
     * No instances; the class only carries static holders and helpers.
     */
    private TBItems() {}

    /**
     * Call this once with the mod event bus; until then no item, egg or disc above is constructed
     * and the holders stay unbound.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
