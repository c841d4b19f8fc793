/*
 * Shakes the client camera near gravity orbs that have a positive shake(). On every camera-angle
 * computation it adds up each orb's share within 48 blocks. Each share fades with the square of
 * life progress and with distance. The total is capped and turned into a pitch, yaw and roll
 * wobble at unrelated frequencies.
 */
package dev.weltatra.tensuraallthebosses.client.oppressor;

import dev.weltatra.tensuraallthebosses.entity.oppressor.GravityOrbEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "tensuraallthebosses", value = Dist.CLIENT)
public final class OppressorCameraShake {
    private OppressorCameraShake() {}

    @SubscribeEvent
    public static void shake(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.isPaused()) return;
        Vec3 camera = event.getCamera().getPosition();
        float strength = 0.0F;
        for (GravityOrbEntity wave : minecraft.level.getEntitiesOfClass(GravityOrbEntity.class,
                new AABB(camera, camera).inflate(48.0),
                orb -> orb.shake() > 0.0F)) {
            // The floor of 1 avoids dividing by zero for orbs with no lifetime.
            float life = Math.max(1, wave.life());
            float fade = 1.0F - Mth.clamp((wave.tickCount + (float) event.getPartialTick()) / life, 0.0F, 1.0F);
            // The falloff reaches to 2·radius + 14: an orb of radius 5 reaches 24 blocks, and at
            // 12 blocks near is 0.5.
            double reach = wave.radius() * 2.0 + 14.0;
            float near = (float) Math.max(0.0, 1.0 - wave.position().distanceTo(camera) / reach);
            strength += wave.shake() * fade * fade * near;
        }
        // Negligible totals leave the camera untouched.
        if (strength <= 0.01F) return;
        strength = Math.min(strength, 3.5F);
        float time = (float) (minecraft.level.getGameTime() + event.getPartialTick());
        event.setPitch(event.getPitch() + Mth.sin(time * 2.9F) * strength * 0.9F);
        event.setYaw(event.getYaw() + Mth.cos(time * 2.3F) * strength * 0.7F);
        event.setRoll(event.getRoll() + Mth.sin(time * 3.7F) * strength * 0.8F);
    }
}
