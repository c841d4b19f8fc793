// Stand-in (stubs/) for Minecraft's DimensionSpecialEffects: only the members the mod calls; see README.md.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/** How a dimension's sky, clouds and fog look; the sky and cloud hooks return true when handled. */
public abstract class DimensionSpecialEffects {
    /** Cloud height, ground, sky kind and lighting only matter to the vanilla sky, not drawn here. */
    protected DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType,
                                      boolean forceBrightLightmap, boolean constantAmbientLight) {
    }

    public abstract Vec3 getBrightnessDependentFogColor(Vec3 color, float brightness);

    public abstract boolean isFoggyAt(int x, int z);

    @Nullable
    public float[] getSunriseColor(float timeOfDay, float partialTicks) {
        return null;
    }

    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelViewMatrix,
                             Camera camera, Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        return false;
    }

    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack,
                                double camX, double camY, double camZ, Matrix4f modelViewMatrix,
                                Matrix4f projectionMatrix) {
        return false;
    }

    public enum SkyType {
        NONE,
        NORMAL,
        END
    }
}
