// Stand-in (stubs/) for Minecraft's EntityAnchorArgument: only the members the mod calls; see README.md.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    private EntityAnchorArgument() {
    }

    public enum Anchor {
        FEET("feet"),
        EYES("eyes");

        private final String name;

        Anchor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The point of the entity this anchor names. */
        public Vec3 apply(Entity entity) {
            return this == EYES ? entity.getEyePosition() : entity.position();
        }
    }
}
