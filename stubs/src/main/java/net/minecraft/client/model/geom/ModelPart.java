// Stand-in (stubs/) for Minecraft's ModelPart: only the members the mod calls; see README.md.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A posed node of a model: boxes drawn around its pivot and children carried by its transform.
 * Offsets are in model pixels (1/16 block), rotations in radians.
 */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public PartPose storePose() {
        return PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot);
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    public void resetPose() {
        loadPose(initialPose);
    }

    public void loadPose(PartPose pose) {
        x = pose.x;
        y = pose.y;
        z = pose.z;
        xRot = pose.xRot;
        yRot = pose.yRot;
        zRot = pose.zRot;
        xScale = 1.0F;
        yScale = 1.0F;
        zScale = 1.0F;
    }

    public void copyFrom(ModelPart other) {
        xScale = other.xScale;
        yScale = other.yScale;
        zScale = other.zScale;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** This part and every descendant, parents first. */
    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) {
            PoseStack.Pose pose = poseStack.last();
            for (Cube cube : cubes) {
                cube.compile(pose, consumer, light, overlay, color);
            }
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, consumer, light, overlay, color);
        }
        poseStack.popPose();
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    /** A textured box: six quads unwrapped from its texture offset in the usual box layout. */
    public static final class Cube {
        /**
         * Every cube here always gets all six faces. In the game, a cube is built with a set of
         * visible faces and holds polygons only for those.
         */
        private final Polygon[] polygons = new Polygon[6];

        public Cube(int u, int v, float x, float y, float z, float width, float height, float depth,
                    float growX, float growY, float growZ, boolean mirror, float textureWidth, float textureHeight) {
            float minX = x - growX;
            float minY = y - growY;
            float minZ = z - growZ;
            float maxX = x + width + growX;
            float maxY = y + height + growY;
            float maxZ = z + depth + growZ;
            if (mirror) {
                float swap = maxX;
                maxX = minX;
                minX = swap;
            }
            Vector3f a = new Vector3f(minX, minY, minZ);
            Vector3f b = new Vector3f(maxX, minY, minZ);
            Vector3f c = new Vector3f(maxX, maxY, minZ);
            Vector3f d = new Vector3f(minX, maxY, minZ);
            Vector3f e = new Vector3f(minX, minY, maxZ);
            Vector3f f = new Vector3f(maxX, minY, maxZ);
            Vector3f g = new Vector3f(maxX, maxY, maxZ);
            Vector3f h = new Vector3f(minX, maxY, maxZ);
            // Texture columns and rows of the unwrapped box.
            float u0 = u;
            float u1 = u + depth;
            float u2 = u + depth + width;
            float u3 = u + depth + width + width;
            float u4 = u + depth + width + depth;
            float u5 = u + depth + width + depth + width;
            float v0 = v;
            float v1 = v + depth;
            float v2 = v + depth + height;
            float sx = mirror ? -1.0F : 1.0F;
            polygons[0] = new Polygon(new Vector3f[] {f, e, a, b}, u1, v0, u2, v1, textureWidth, textureHeight, mirror, new Vector3f(0, -1, 0));
            polygons[1] = new Polygon(new Vector3f[] {c, d, h, g}, u2, v1, u3, v0, textureWidth, textureHeight, mirror, new Vector3f(0, 1, 0));
            polygons[2] = new Polygon(new Vector3f[] {a, e, h, d}, u0, v1, u1, v2, textureWidth, textureHeight, mirror, new Vector3f(-sx, 0, 0));
            polygons[3] = new Polygon(new Vector3f[] {b, a, d, c}, u1, v1, u2, v2, textureWidth, textureHeight, mirror, new Vector3f(0, 0, -1));
            polygons[4] = new Polygon(new Vector3f[] {f, b, c, g}, u2, v1, u4, v2, textureWidth, textureHeight, mirror, new Vector3f(sx, 0, 0));
            polygons[5] = new Polygon(new Vector3f[] {e, f, g, h}, u4, v1, u5, v2, textureWidth, textureHeight, mirror, new Vector3f(0, 0, 1));
        }

        public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
            Matrix4f matrix = pose.pose();
            Matrix3f normalMatrix = pose.normal();
            Vector3f normal = new Vector3f();
            Vector3f position = new Vector3f();
            for (Polygon polygon : polygons) {
                normalMatrix.transform(polygon.normal, normal).normalize();
                for (int i = 0; i < 4; i++) {
                    Vector3f corner = polygon.corners[i];
                    matrix.transformPosition(corner.x() / 16.0F, corner.y() / 16.0F, corner.z() / 16.0F, position);
                    consumer.addVertex(position.x(), position.y(), position.z(), color, polygon.u[i], polygon.v[i],
                            overlay, light, normal.x(), normal.y(), normal.z());
                }
            }
        }
    }

    private static final class Polygon {
        final Vector3f[] corners;
        final float[] u = new float[4];
        final float[] v = new float[4];
        final Vector3f normal;

        Polygon(Vector3f[] corners, float uA, float vA, float uB, float vB, float textureWidth,
                float textureHeight, boolean mirror, Vector3f normal) {
            this.corners = mirror ? new Vector3f[] {corners[3], corners[2], corners[1], corners[0]} : corners;
            this.normal = normal;
            float[] us = {uB, uA, uA, uB};
            float[] vs = {vA, vA, vB, vB};
            for (int i = 0; i < 4; i++) {
                int source = mirror ? 3 - i : i;
                u[i] = (mirror ? uA + uB - us[source] : us[source]) / textureWidth;
                v[i] = vs[source] / textureHeight;
            }
        }
    }
}
