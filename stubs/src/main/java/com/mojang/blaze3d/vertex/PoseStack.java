// Stand-in for Minecraft's PoseStack: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class PoseStack {
    private final List<Pose> poses = new ArrayList<>(List.of(new Pose()));

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().translate(x, y, z);
    }

    public void translate(Vec3 offset) {
        translate(offset.x, offset.y, offset.z);
    }

    public void scale(float x, float y, float z) {
        last().scale(x, y, z);
    }

    public void mulPose(Quaternionfc rotation) {
        last().rotate(rotation);
    }

    public void mulPose(Matrix4fc matrix) {
        last().mulPose(matrix);
    }

    public void pushPose() {
        poses.add(last().copy());
    }

    public void popPose() {
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    public boolean isEmpty() {
        return poses.size() == 1;
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        public Pose() {
            this(new Matrix4f(), new Matrix3f());
        }

        private Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }

        public Vector3f transformNormal(Vector3fc normal, Vector3f dest) {
            return transformNormal(normal.x(), normal.y(), normal.z(), dest);
        }

        public Vector3f transformNormal(float x, float y, float z, Vector3f dest) {
            return normal.transform(x, y, z, dest).normalize();
        }

        public void translate(float x, float y, float z) {
            pose.translate(x, y, z);
        }

        public void scale(float x, float y, float z) {
            pose.scale(x, y, z);
            if (x == y && y == z) {
                if (x < 0.0F) normal.scale(-1.0F);
                return;
            }
            float ix = 1.0F / x, iy = 1.0F / y, iz = 1.0F / z;
            float cube = (float) Math.cbrt(ix * iy * iz);
            normal.scale(cube * ix, cube * iy, cube * iz);
        }

        public void rotate(Quaternionfc rotation) {
            pose.rotate(rotation);
            normal.rotate(rotation);
        }

        public void mulPose(Matrix4fc matrix) {
            pose.mul(matrix);
            normal.mul(new Matrix3f(matrix).invert().transpose());
        }

        public void set(Pose other) {
            pose.set(other.pose);
            normal.set(other.normal);
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose), new Matrix3f(normal));
        }
    }
}
