// Stand-in (stubs/) for Minecraft's StreamEncoder: only the members the mod calls; see README.md.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
