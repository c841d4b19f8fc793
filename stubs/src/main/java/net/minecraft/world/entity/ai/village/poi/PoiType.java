// Stand-in (stubs/) for Minecraft's PoiType: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.village.poi;

/** A kind of point of interest: how many villagers may claim it and whether it marks a village. */
public record PoiType(int maxTickets, int validRange, boolean village) {
}
