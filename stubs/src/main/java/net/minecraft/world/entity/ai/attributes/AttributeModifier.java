// Stand-in (stubs/) for Minecraft's AttributeModifier: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public boolean is(ResourceLocation other) {
        return other.equals(this.id);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", this.id.toString());
        tag.putDouble("amount", this.amount);
        // The operation is saved as its ordinal, where vanilla saves its name; load clamps
        // out-of-range ints, so 5 reads as ADD_MULTIPLIED_TOTAL.
        tag.putInt("operation", this.operation.ordinal());
        return tag;
    }

    public static AttributeModifier load(CompoundTag tag) {
        Operation[] ops = Operation.values();
        int op = tag.getInt("operation");
        return new AttributeModifier(ResourceLocation.parse(tag.getString("id")), tag.getDouble("amount"),
                ops[Math.max(0, Math.min(op, ops.length - 1))]);
    }

    public enum Operation {
        ADD_VALUE,
        ADD_MULTIPLIED_BASE,
        ADD_MULTIPLIED_TOTAL;

        public int id() {
            return this.ordinal();
        }
    }
}
