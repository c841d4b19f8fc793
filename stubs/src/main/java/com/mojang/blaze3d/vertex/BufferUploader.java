// Stand-in (stubs/) for Mojang's BufferUploader: only the members the mod calls; see README.md.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.ShaderInstance;

import standin.client.DrawLog;

/** Draws a batch with the current shader: here it is recorded in the draw log. */
public final class BufferUploader {
    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        ShaderInstance shader = RenderSystem.getShader();
        DrawLog.record("shader " + (shader == null ? "none" : shader.getName()), mesh.vertexCount());
    }
}
