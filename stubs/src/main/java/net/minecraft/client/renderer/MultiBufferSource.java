// Stand-in (stubs/) for Minecraft's MultiBufferSource: only the members the mod calls; see README.md.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.client.DrawLog;

/** Hands out one vertex buffer per render type. */
@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Buffers kept per render type until a batch ends; ending one draws it into the draw log. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return pending.computeIfAbsent(type, key -> new BufferBuilder(key.mode(), key.format()));
        }

        public void endBatch(RenderType type) {
            BufferBuilder buffer = pending.remove(type);
            if (buffer == null) {
                return;
            }
            MeshData mesh = buffer.build();
            if (mesh != null) {
                // The type's state runs as it would around a real draw, shader supplier included.
                type.setupRenderState();
                DrawLog.record(type.toString(), mesh.vertexCount());
                type.clearRenderState();
            }
        }

        public void endBatch() {
            for (RenderType type : new ArrayList<>(pending.keySet())) {
                endBatch(type);
            }
        }
    }
}
