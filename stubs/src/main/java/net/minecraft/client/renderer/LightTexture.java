// Stand-in (stubs/) for Minecraft's LightTexture: only the members the mod calls; see README.md.
package net.minecraft.client.renderer;

/** Packed light: block light in the low half, sky light in the high half, each times 16. */
public final class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;

    private LightTexture() {
    }
}
