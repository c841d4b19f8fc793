// Stand-in (stubs/) for NeoForge's Dist: only the members the mod calls; see README.md.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
