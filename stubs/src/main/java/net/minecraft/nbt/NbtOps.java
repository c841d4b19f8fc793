// Stand-in (stubs/) for Minecraft's NbtOps: only the members the mod calls; see README.md.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    /**
     * Gives an empty compound, where the game's NbtOps gives the end tag.
     */
    @Override
    public Tag empty() {
        return new CompoundTag();
    }

    @Override
    public Tag createNumeric(Number value) {
        if (value instanceof Integer i) return IntTag.valueOf(i);
        if (value instanceof Long l) return LongTag.valueOf(l);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        if (value instanceof Short s) return ShortTag.valueOf(s);
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error("Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error("Not a string: " + input);
    }
}
