// Stand-in (stubs/) for Minecraft's EntityDataSerializers: only the members the mod calls; see README.md.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.joml.Vector3f;

/**
 * Unlike Minecraft's, these serializers have no numeric registry ids and no stream codec, so
 * nothing here can encode a value.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Long> LONG = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Component> COMPONENT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Optional<Component>> OPTIONAL_COMPONENT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = new EntityDataSerializer<>() {
        @Override
        public CompoundTag copy(CompoundTag value) {
            return value.copy();
        }
    };
    public static final EntityDataSerializer<Vector3f> VECTOR3 = new EntityDataSerializer<>() {
        @Override
        public Vector3f copy(Vector3f value) {
            return new Vector3f(value);
        }
    };

    private EntityDataSerializers() {
    }
}
