// Stand-in (stubs/) for Minecraft's DamageType: only the members the mod calls; see README.md.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
