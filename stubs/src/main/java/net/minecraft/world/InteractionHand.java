// Stand-in (stubs/) for Minecraft's InteractionHand: only the members the mod calls; see README.md.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
