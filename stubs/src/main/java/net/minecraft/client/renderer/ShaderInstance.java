// Stand-in (stubs/) for Minecraft's ShaderInstance: only the members the mod calls; see README.md.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * A core shader by name and vertex format. Its program is never compiled here: uniforms and
 * samplers keep the values set on them.
 */
public class ShaderInstance {
    private final String name;
    private final VertexFormat format;
    private final boolean defined;
    private final Map<String, AbstractUniform> uniforms = new HashMap<>();
    private final Map<String, Object> samplers = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
        this.format = format;
        this.defined = provider.getResource(ResourceLocation.fromNamespaceAndPath(location.getNamespace(),
                "shaders/core/" + location.getPath() + ".json")).isPresent();
    }

    /** A built-in shader of the stand-in renderer. */
    public ShaderInstance(String name, VertexFormat format) {
        this.name = name;
        this.format = format;
        this.defined = true;
    }

    public String getName() {
        return name;
    }

    /** Whether the shader's definition file was found in the resources. */
    public boolean isDefined() {
        return defined;
    }

    public AbstractUniform safeGetUniform(String uniform) {
        return uniforms.computeIfAbsent(uniform, AbstractUniform::new);
    }

    public void setSampler(String sampler, Object texture) {
        samplers.put(sampler, texture);
    }
}
