// Stand-in for Blaze3D's PoseStack (host: Minecraft): a stack of pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** Readable name: pushPose. */
    public void m_85836_() {
        Pose last = poses.getLast();
        poses.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    /** Readable name: popPose. */
    public void m_85849_() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.removeLast();
    }

    /** Readable name: last. */
    public Pose m_85850_() {
        return poses.getLast();
    }

    /** Readable name: setIdentity. */
    public void m_166856_() {
        poses.getLast().pose.identity();
        poses.getLast().normal.identity();
    }

    /** Readable name: translate. */
    public void m_252880_(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    /** Readable name: mulPose. */
    public void m_252781_(Quaternionf rotation) {
        poses.getLast().pose.rotate(rotation);
        poses.getLast().normal.rotate(rotation);
    }

    /** Readable name: scale. */
    public void m_85841_(float x, float y, float z) {
        poses.getLast().pose.scale(x, y, z);
        if (x != 0 && y != 0 && z != 0) poses.getLast().normal.scale(1 / x, 1 / y, 1 / z);
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** Readable name: pose. */
        public Matrix4f m_252922_() { return pose; }

        /** Readable name: normal. */
        public Matrix3f m_252943_() { return normal; }
    }
}
