// Stand-in (stubs/) for Minecraft's ClientboundSetEntityMotionPacket: only the members the mod calls; see README.md.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Keeps the entity id and its motion at the time it was made. */
public class ClientboundSetEntityMotionPacket implements Packet<PacketListener> {
    private final int id;
    private final Vec3 motion;

    public ClientboundSetEntityMotionPacket(Entity entity) {
        this(entity.getId(), entity.getDeltaMovement());
    }

    public ClientboundSetEntityMotionPacket(int id, Vec3 motion) {
        this.id = id;
        this.motion = motion;
    }
}
