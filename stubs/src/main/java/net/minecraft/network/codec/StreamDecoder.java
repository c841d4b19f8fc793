// Stand-in (stubs/) for Minecraft's StreamDecoder: only the members the mod calls; see README.md.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
