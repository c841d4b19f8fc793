// Stand-in (stubs/) for Minecraft's Camera: only the members the mod calls; see README.md.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** The view: placed at an entity's eyes, turned by its yaw and pitch (and a roll). */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();

    public void setup(Entity entity, float partialTick) {
        this.position = entity.getEyePosition(partialTick);
        setRotation(Mth.lerp(partialTick, entity.yRotO, entity.getYRot()),
                Mth.lerp(partialTick, entity.xRotO, entity.getXRot()), 0.0F);
    }

    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ(Mth.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, -roll * Mth.DEG_TO_RAD);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }
}
