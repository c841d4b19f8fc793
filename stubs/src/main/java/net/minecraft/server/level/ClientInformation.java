// Stand-in (stubs/) for Minecraft's ClientInformation: only the members the mod calls; see README.md.
package net.minecraft.server.level;

/** A client's settings as it reports them (language and view distance here). */
public record ClientInformation(String language, int viewDistance) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2);
    }
}
