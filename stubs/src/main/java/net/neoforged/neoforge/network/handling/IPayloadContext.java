// Stand-in (stubs/) for NeoForge's IPayloadContext: only the members the mod calls; see README.md.
package net.neoforged.neoforge.network.handling;

/** The context a payload handler receives; the in-process delivery carries nothing in it. */
public interface IPayloadContext {
}
