// Stand-in (stubs/) for Minecraft's Enemy: only the members the mod calls; see README.md.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
