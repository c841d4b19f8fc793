// Stand-in (stubs/) for Minecraft's ClientLevel: only the members the mod calls; see README.md.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's view of a level. Client and server share one process here, so its blocks and clock
 * are the server level's; its entities are its own copies of the server's, each made from its
 * type in this level, which take each tick what the game sends its clients.
 */
public class ClientLevel extends Level {
    private final Level source;

    public ClientLevel(Level source) {
        super(source.dimension(), source.registryAccess(), true,
                source.getBiome(BlockPos.ZERO).unwrapKey().orElseThrow());
        this.source = source;
        source.clientView = this;
    }

    /** The level this view shows. */
    public Level source() {
        return source;
    }

    /**
     * One client tick of the entities: first what the server sends (a copy of each new entity with
     * its id and UUID, the state of the others, the removal of those gone), then each copy's tick,
     * whose server-only parts (AI, goals) do not run on the client.
     */
    public void tickEntities() {
        Set<UUID> present = new HashSet<>();
        for (Entity entity : source.entityList()) {
            present.add(entity.getUUID());
            Entity copy = entities.get(entity.getUUID());
            if (copy == null && (copy = entity.getType().create(this)) != null) {
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
                addEntity(copy);
            }
            if (copy != null) {
                update(copy, entity);
            }
        }
        for (Entity copy : entityList()) {
            if (!present.contains(copy.getUUID())) {
                copy.setRemoved(Entity.RemovalReason.DISCARDED);
            }
        }
        sweepEntities();
        entityList().forEach(this::tickEntity);
    }

    /** The entity's movement, synced data, flags, name and, for a living one, attributes, health, hurt, swing and equipment. */
    private static void update(Entity copy, Entity entity) {
        copy.lerpTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot(), 1);
        copy.setYHeadRot(entity.getYHeadRot());
        copy.setDeltaMovement(entity.getDeltaMovement());
        copy.setOnGround(entity.onGround());
        copy.getEntityData().assignValues(entity.getEntityData().packAll());
        copy.setInvisible(entity.isInvisible());
        copy.setShiftKeyDown(entity.isShiftKeyDown());
        copy.setPose(entity.getPose());
        copy.setCustomName(entity.getCustomName());
        if (entity instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
            livingCopy.getAttributes().assignAllValues(living.getAttributes());
            livingCopy.setHealth(living.getHealth());
            livingCopy.yBodyRot = living.yBodyRot;
            livingCopy.hurtTime = living.hurtTime;
            if (living.swinging && !livingCopy.swinging) {
                livingCopy.swing(living.swingingArm);
            }
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (!ItemStack.matches(living.getItemBySlot(slot), livingCopy.getItemBySlot(slot))) {
                    livingCopy.setItemSlot(slot, living.getItemBySlot(slot).copy());
                }
            }
        }
    }

    @Override
    public long getGameTime() {
        return source.getGameTime();
    }

    @Override
    public long getDayTime() {
        return source.getDayTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }
}
