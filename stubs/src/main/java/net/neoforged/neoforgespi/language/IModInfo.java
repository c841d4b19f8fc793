// Stand-in (stubs/) for NeoForge's IModInfo: only the members the mod calls; see README.md.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getVersion();
}
