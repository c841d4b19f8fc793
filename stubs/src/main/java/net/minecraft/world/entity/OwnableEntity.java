// Stand-in (stubs/) for Minecraft's OwnableEntity: only the members the mod calls; see README.md.
package net.minecraft.world.entity;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;
import net.minecraft.world.level.EntityGetter;

public interface OwnableEntity {
    @Nullable
    UUID getOwnerUUID();

    EntityGetter level();

    @Nullable
    default LivingEntity getOwner() {
        UUID uuid = this.getOwnerUUID();
        return uuid == null ? null : this.level().getPlayerByUUID(uuid);
    }
}
