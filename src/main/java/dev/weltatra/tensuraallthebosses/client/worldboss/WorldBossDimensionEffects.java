/*
 * Supplies the arena's dimension effects, registered by WorldBossDomainClient; the vanilla sky and
 * clouds it suppresses are replaced there by the shader sphere drawn at the AFTER_SKY stage.
 */
package dev.weltatra.tensuraallthebosses.client.worldboss;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Sky/fog rendering for the sealed arena: fixed fog color, no vanilla sky, clouds or sunrise. */
public final class WorldBossDimensionEffects extends DimensionSpecialEffects {
    public WorldBossDimensionEffects() {
        // Arguments are cloud height, hasGround, sky type, forceBrightLightmap and
        // constantAmbientLight; a NaN cloud height disables vanilla cloud placement.
        super(Float.NaN, false, SkyType.NORMAL, false, false);
    }

    @Override public Vec3 getBrightnessDependentFogColor(Vec3 color, float brightness) {
        // Ignores both inputs; WorldBossDomainClient.fogColor sets the same RGB, so both fog paths
        // agree.
        return new Vec3(.035d, .018d, .065d);
    }

    @Override public boolean isFoggyAt(int x, int z) { return false; }
    /**
     * Null means no sunrise or sunset band is drawn.
     */
    @Override public float[] getSunriseColor(float day, float time) { return null; }

    @Override public boolean renderSky(ClientLevel level, int ticks, float partial, Matrix4f modelView,
                                       Camera camera, Matrix4f projection, boolean foggy, Runnable fog) {
        // Returning true marks the sky as handled, so vanilla skips its own sky although nothing
        // is drawn here.
        return true;
    }

    @Override public boolean renderClouds(ClientLevel level, int ticks, float partial, PoseStack pose,
                                          double x, double y, double z, Matrix4f mv, Matrix4f proj) {
        // As with the sky, true suppresses vanilla clouds without drawing any.
        return true;
    }
}
