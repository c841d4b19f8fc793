// Stand-in (stubs/) for Minecraft's Blocks: only the members the mod calls; see README.md.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("air", 0.0F, 0.6F, false, false, false);
    public static final Block STONE = solid("stone", 1.5F);
    public static final Block GRASS_BLOCK = solid("grass_block", 0.6F);
    public static final Block DIRT = solid("dirt", 0.5F);
    public static final Block BEDROCK = solid("bedrock", -1.0F);
    public static final Block STONE_BRICKS = solid("stone_bricks", 1.5F);
    public static final Block OBSIDIAN = solid("obsidian", 50.0F);
    public static final Block CRYING_OBSIDIAN = solid("crying_obsidian", 50.0F);
    public static final Block ANCIENT_DEBRIS = solid("ancient_debris", 30.0F);
    public static final Block IRON_ORE = solid("iron_ore", 3.0F);
    public static final Block LODESTONE = solid("lodestone", 3.5F);
    public static final Block SEA_LANTERN = solid("sea_lantern", 0.3F);
    public static final Block GLASS = solid("glass", 0.3F);
    public static final Block OAK_LEAVES = solid("oak_leaves", 0.2F);
    public static final Block ICE = new Block("ice", 0.5F, 0.98F, true, false, false);
    public static final Block PACKED_ICE = new Block("packed_ice", 0.5F, 0.98F, true, false, false);
    public static final Block BLUE_ICE = new Block("blue_ice", 2.8F, 0.989F, true, false, false);
    public static final Block CHEST = new Block("chest", 2.5F, 0.6F, true, true, false);
    public static final Block JUKEBOX = new Block("jukebox", 2.0F, 0.6F, true, true, false);
    public static final Block WATER = new Block("water", 100.0F, 0.6F, false, false, true);
    public static final Block BELL = new Block("bell", 5.0F, 0.6F, true, true, false);
    public static final Block DANDELION = plant("dandelion");
    public static final Block BLUE_ORCHID = plant("blue_orchid");
    public static final Block ALLIUM = plant("allium");
    public static final Block ORANGE_TULIP = plant("orange_tulip");
    public static final Block CORNFLOWER = plant("cornflower");
    public static final Block MANGROVE_PROPAGULE = plant("mangrove_propagule");

    private static Block solid(String name, float hardness) {
        return new Block(name, hardness, 0.6F, true, false, false);
    }

    private static Block plant(String name) {
        return new Block(name, 0.0F, 0.6F, false, false, false);
    }

    private Blocks() {
    }
}
