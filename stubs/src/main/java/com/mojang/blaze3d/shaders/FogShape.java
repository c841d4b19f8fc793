// Stand-in (stubs/) for Mojang's FogShape: only the members the mod calls; see README.md.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE,
    CYLINDER
}
