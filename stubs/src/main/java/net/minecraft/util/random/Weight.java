// Stand-in (stubs/) for Minecraft's Weight: only the members the mod calls; see README.md.
package net.minecraft.util.random;

public record Weight(int asInt) {
    public static Weight of(int weight) {
        if (weight < 0) throw new IllegalArgumentException("Weight should be >= 0");
        return new Weight(weight);
    }

    @Override
    public String toString() {
        return Integer.toString(asInt);
    }
}
