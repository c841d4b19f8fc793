// Stand-in (stubs/) for NeoForge's RegisterShadersEvent: only the members the mod calls; see README.md.
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mods load their core shaders; each one's callback runs once loading has finished. */
public class RegisterShadersEvent extends Event implements IModBusEvent {
    private final ResourceProvider resourceProvider;
    private final List<Registration> shaders;

    public RegisterShadersEvent(ResourceProvider resourceProvider, List<Registration> shaders) {
        this.resourceProvider = resourceProvider;
        this.shaders = shaders;
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        shaders.add(new Registration(shader, onLoaded));
    }

    public record Registration(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
    }
}
