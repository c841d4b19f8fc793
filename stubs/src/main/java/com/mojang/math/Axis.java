// Stand-in (stubs/) for Mojang's Axis: only the members the mod calls; see README.md.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: gives the quaternion turning by an angle around it. */
@FunctionalInterface
public interface Axis {
    Axis XN = radians -> new Quaternionf().rotationX(-radians);
    Axis XP = radians -> new Quaternionf().rotationX(radians);
    Axis YN = radians -> new Quaternionf().rotationY(-radians);
    Axis YP = radians -> new Quaternionf().rotationY(radians);
    Axis ZN = radians -> new Quaternionf().rotationZ(-radians);
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
