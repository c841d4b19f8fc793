// Stand-in (stubs/) for Minecraft's Control: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.control;

public interface Control {
    default float rotateTowards(float from, float to, float maxDelta) {
        float delta = net.minecraft.util.Mth.wrapDegrees(to - from);
        float clamped = net.minecraft.util.Mth.clamp(delta, -maxDelta, maxDelta);
        return from + clamped;
    }
}
