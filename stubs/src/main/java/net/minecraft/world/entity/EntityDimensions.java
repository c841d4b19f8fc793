// Stand-in (stubs/) for Minecraft's EntityDimensions: only the members the mod calls; see README.md.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's record, this one has no attachments component, so scaling here changes only
 * the width, height and eye height.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, false);
    }

    public static EntityDimensions fixed(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, true);
    }

    public EntityDimensions scale(float factor) {
        return this.scale(factor, factor);
    }

    public EntityDimensions scale(float widthFactor, float heightFactor) {
        if (this.fixed || (widthFactor == 1.0F && heightFactor == 1.0F)) {
            return this;
        }
        return new EntityDimensions(this.width * widthFactor, this.height * heightFactor, this.eyeHeight * heightFactor, false);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) {
        return new EntityDimensions(this.width, this.height, eyeHeight, this.fixed);
    }

    public AABB makeBoundingBox(Vec3 pos) {
        return this.makeBoundingBox(pos.x, pos.y, pos.z);
    }

    public AABB makeBoundingBox(double x, double y, double z) {
        float half = this.width / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + this.height, z + half);
    }
}
