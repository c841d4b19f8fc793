// Stand-in (stubs/) for Minecraft's Items: only the members the mod calls; see README.md.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * These are plain items here: in the game AIR, CARVED_PUMPKIN and HEAVY_CORE are block items,
     * and the swords, armour, crossbow and trident have their own classes with attack, armour or
     * use behaviour.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item CARVED_PUMPKIN = register("carved_pumpkin", new Item(new Item.Properties()));
    public static final Item CROSSBOW = register("crossbow", new Item(new Item.Properties().durability(465)));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new Item(new Item.Properties().durability(528)));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(new Item.Properties().durability(1561)));
    public static final Item ENCHANTED_BOOK = register("enchanted_book",
            new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item HEAVY_CORE = register("heavy_core", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item BELL = block("bell", Blocks.BELL);
    public static final Item DANDELION = block("dandelion", Blocks.DANDELION);
    public static final Item BLUE_ORCHID = block("blue_orchid", Blocks.BLUE_ORCHID);
    public static final Item ALLIUM = block("allium", Blocks.ALLIUM);
    public static final Item ORANGE_TULIP = block("orange_tulip", Blocks.ORANGE_TULIP);
    public static final Item CORNFLOWER = block("cornflower", Blocks.CORNFLOWER);
    public static final Item MANGROVE_PROPAGULE = block("mangrove_propagule", Blocks.MANGROVE_PROPAGULE);
    public static final Item TRIDENT = register("trident", new Item(new Item.Properties().rarity(Rarity.EPIC).durability(250)));

    private Items() {
    }

    private static Item block(String id, Block block) {
        return register(id, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
