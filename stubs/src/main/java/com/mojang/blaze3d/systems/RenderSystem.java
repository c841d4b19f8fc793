// Stand-in (stubs/) for Mojang's RenderSystem: only the members the mod calls; see README.md.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/** Render state kept as plain values: no GL context exists here. */
public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    @Nullable
    private static ShaderInstance shader;
    private static boolean blend;
    private static boolean depthTest;
    private static boolean depthMask = true;
    private static boolean cull = true;

    private RenderSystem() {
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    @Nullable
    public static ShaderInstance getShader() {
        return shader;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    /** Copies the model-view stack's top into the matrix the shaders would read. */
    public static void applyModelViewMatrix() {
        MODEL_VIEW.set(MODEL_VIEW_STACK);
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }
}
