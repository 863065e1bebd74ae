/*
 * Measures where a bedrock eye part lands on screen by rendering it into itself as a vertex sink
 * instead of a buffer. The static entry points apply the part path's transforms, capture the eye's
 * local-to-view matrix, then render the eye. Each finished quad is projected to clip space,
 * checked, and folded into three things: normalised-device bounds, outline points in [0, 1] screen
 * units, and eye-local vertices. Afterwards the local vertices drive an optional shape override,
 * the lens normal with its facing and tilt, and the pupil projection, all packed into one
 * LensBounds. Each instance serves a single measurement.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Vertex sink that renders a bedrock eye part and measures its projected
 * bounds, outline, facing, tilt and pupil projection on screen.
 */
public final class EyeBoxMeasure implements VertexConsumer {
    /**
     * Clip transform for incoming positions: the projection times the model-view stack's last
     * pose, both read when the sink is constructed. A measurement must therefore run while the
     * matrices of the frame being measured are current.
     */
    private final Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix())
            .mul(RenderSystem.getModelViewStack().m_85850_().m_252922_());
    /**
     * Bounds in normalised device coordinates (-1 to 1); they start at opposite infinities so the
     * first corner sets both ends.
     */
    private double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
    private double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
    /**
     * Set once any corner of a quad with area lands at or behind the camera (w not above zero);
     * the whole measurement then returns LensBounds.INVALID.
     */
    private boolean invalid;
    /**
     * Outline points already mapped to [0, 1] screen units, later passed to PupilShape.hull.
     */
    private final ArrayList<double[]> points = new ArrayList<>();
    private ResourceLocation texture;
    /**
     * Per-quad scratch: clip-space corners, raw emitted positions (three doubles per corner) and
     * texture coordinates (two floats per corner), indexed by vertexIndex and overwritten every
     * four vertices.
     */
    private final Vector4f[] quad = new Vector4f[4];
    private final double[] viewQuad = new double[12];
    private final float[] uv = new float[8];
    private int vertexIndex;
    /**
     * True once the outline came from a texture mask or a shape override rather than from plain
     * quad corners.
     */
    private boolean alphaShaped;
    /**
     * Non-null only in division mode, where masks come from ReticleTexture.opening and bounds are
     * taken from mask points alone.
     */
    private BedrockPart division;
    private float[] shapeOverride = new float[0];
    /**
     * Eye-local space to the space of the emitted positions; the inverse brings each emitted
     * corner back to local space.
     */
    private Matrix4f ocularToView;
    private Matrix4f viewToOcular;
    /**
     * Every corner of every quad with area, in eye-local coordinates; the source for
     * ApertureFrame.fit and for the pupil box.
     */
    private final ArrayList<double[]> localVertices = new ArrayList<>();

    /**
     * Measures with a caller-given shape override of xy pairs; six or more values (three pairs)
     * replace the outline, fewer leave it as measured.
     */
    public static LensBounds shaped(PoseStack pose, ItemDisplayContext context,
                                    List<BedrockPart> path, ResourceLocation texture, float[] shape) {
        return measure(pose, context, path, texture, false, shape);
    }

    public static LensBounds division(PoseStack pose, ItemDisplayContext context,
                                      List<BedrockPart> path, ResourceLocation texture) {
        // Division mode needs a texture, and ReticleTexture.get is called for the eye before any
        // per-quad ReticleTexture.opening lookup.
        if (path.isEmpty() || texture == null) return LensBounds.INVALID;
        ReticleTexture.get(texture, path.get(path.size() - 1), context);
        return measure(pose, context, path, texture, true);
    }

    public static float radius(PoseStack pose, ItemDisplayContext context,
                               List<BedrockPart> path, float progress,
                               int width, int height) {
        // pupilRadius is called on whatever measure returns, including LensBounds.INVALID for an
        // empty path.
        return measure(pose, context, path).pupilRadius(progress, width, height);
    }

    public static LensBounds measure(PoseStack pose, ItemDisplayContext context,
                                     List<BedrockPart> path) {
        return measure(pose, context, path, null);
    }

    public static LensBounds measure(PoseStack pose, ItemDisplayContext context,
                                     List<BedrockPart> path, ResourceLocation texture) {
        return measure(pose, context, path, texture, false);
    }

    private static LensBounds measure(PoseStack pose, ItemDisplayContext context,
                                      List<BedrockPart> path, ResourceLocation texture, boolean subdivide) {
        return measure(pose, context, path, texture, subdivide, new float[0]);
    }

    private static LensBounds measure(PoseStack pose, ItemDisplayContext context,
                                      List<BedrockPart> path, ResourceLocation texture,
                                      boolean subdivide, float[] override) {
        // The last element of path is the eye; earlier elements are its ancestors, applied in list
        // order.
        if (path.isEmpty()) return LensBounds.INVALID;
        EyeBoxMeasure sink = new EyeBoxMeasure();
        sink.texture = texture;
        sink.shapeOverride = override;
        // Each m_85836_ call here is matched by an m_85849_ in a finally block, so the caller's
        // PoseStack is left as it was even if a transform or the render throws.
        pose.m_85836_();
        BedrockPart eye = path.get(path.size() - 1);
        if (subdivide) sink.division = eye;
        boolean visible = eye.visible;
        try {
            for (int i = 0; i < path.size() - 1; i++) path.get(i).translateAndRotateAndScale(pose);
            // The eye's own transform is applied in a nested level only long enough to copy its
            // matrix, then dropped before render, which receives the pose with only the ancestors'
            // transforms.
            pose.m_85836_();
            try {
                eye.translateAndRotateAndScale(pose);
                sink.ocularToView = new Matrix4f(pose.m_85850_().m_252922_());
                sink.viewToOcular = new Matrix4f(sink.ocularToView).invert();
            } finally { pose.m_85849_(); }
            // Visibility is forced on so a hidden eye still emits geometry; it is restored in
            // finally.
            eye.visible = true;
            eye.render(pose, context, sink, 0, 0);
        } finally {
            eye.visible = visible;
            pose.m_85849_();
        }
        if (sink.invalid) return LensBounds.INVALID;
        // An override of at least three xy pairs is fitted onto the local vertices and projected
        // through projection and ocularToView. If the fit yields three or more points, they
        // replace whatever outline the quads produced, and any point at or behind the camera
        // invalidates the result. The normalised-device bounds are kept as measured.
        if (override.length >= 6) {
            double[][] fitted = ApertureFrame.fit(sink.localVertices, override);
            if (fitted.length >= 3) {
                ArrayList<double[]> projected = new ArrayList<>();
                Matrix4f ocularToProjection = new Matrix4f(sink.projection).mul(sink.ocularToView);
                for (double[] point : fitted) {
                    Vector4f clip = ocularToProjection.transform(
                            new Vector4f((float)point[0], (float)point[1], (float)point[2], 1f));
                    if (!Float.isFinite(clip.w) || clip.w <= 0f) return LensBounds.INVALID;
                    projected.add(new double[]{
                            clip.x / clip.w * 0.5 + 0.5, clip.y / clip.w * 0.5 + 0.5});
                }
                sink.points.clear();
                sink.points.addAll(projected);
                sink.alphaShaped = true;
            }
        }
        // The lens normal defaults to local +Z; when the unit square fits to four local points, it
        // becomes the cross product of the edges from corner 0 to corners 1 and 2.
        Vector3f ocularNormal = new Vector3f(0, 0, 1);
        double[][] ocularQuad = ApertureFrame.fit(sink.localVertices,
                new float[]{0, 0, 1, 0, 1, 1, 0, 1});
        if (ocularQuad.length == 4) {
            Vector3f u = new Vector3f(
                    (float)(ocularQuad[1][0] - ocularQuad[0][0]),
                    (float)(ocularQuad[1][1] - ocularQuad[0][1]),
                    (float)(ocularQuad[1][2] - ocularQuad[0][2]));
            Vector3f v = new Vector3f(
                    (float)(ocularQuad[2][0] - ocularQuad[0][0]),
                    (float)(ocularQuad[2][1] - ocularQuad[0][1]),
                    (float)(ocularQuad[2][2] - ocularQuad[0][2]));
            ocularNormal.set(u.cross(v));
        }
        // Normals are carried with the inverse transpose so non-uniform scale in ocularToView does
        // not skew them, then by the 3x3 matrix of the model-view stack's last pose.
        Matrix3f viewToOcularNormal = new Matrix3f(sink.ocularToView).invert().transpose();
        ocularNormal.mul(viewToOcularNormal).mul(
                RenderSystem.getModelViewStack().m_85850_().m_252943_());
        ocularNormal.normalize();
        // The normal is flipped toward +Z. Facing is its z clamped to [0, 1]; tilt is x or y over
        // z, with z floored at 0.25 and the result clamped to [-2, 2]. Example: normal (0.6, 0,
        // 0.8) gives facing 0.8 and tiltX 0.75, while (0.97, 0, 0.24) divides by 0.25 and clamps
        // 3.88 to 2.
        if (ocularNormal.z < 0) ocularNormal.negate();
        float facing = Math.max(0f, Math.min(1f, ocularNormal.z));
        float tiltX = Math.max(-2f, Math.min(2f, ocularNormal.x / Math.max(0.25f, ocularNormal.z)));
        float tiltY = Math.max(-2f, Math.min(2f, ocularNormal.y / Math.max(0.25f, ocularNormal.z)));
        // Centre and half-size convert NDC to [0, 1]: the centre is (min + max) / 4 + 0.5 and the
        // half-size is (max - min) / 4. Example: minX -0.2 and maxX 0.6 give x 0.6 and rx 0.2.
        return new LensBounds((float)((sink.minX + sink.maxX) / 4 + 0.5),
                (float)((sink.minY + sink.maxY) / 4 + 0.5),
                (float)((sink.maxX - sink.minX) / 4),
                (float)((sink.maxY - sink.minY) / 4),
                PupilShape.hull(sink.points), sink.alphaShaped,
                facing, tiltX, tiltY, sink.eyeProjection(ocularQuad, ocularNormal));
    }

    /**
     * Projects the eye centre and the pupil point from OpticEyeGeometry to [0, 1] screen units. No
     * local vertices, an invalid pupil, a point at or behind the camera, or a non-finite result
     * each give EyeProjection.CLOSED.
     */
    private EyeProjection eyeProjection(double[][] ocularQuad, Vector3f opticalAxis) {
        if (localVertices.isEmpty()) return EyeProjection.CLOSED;
        // The centre is the middle of the axis-aligned box around all local vertices.
        double[] min = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
        double[] max = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        for (double[] point : localVertices) {
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], point[i]);
                max[i] = Math.max(max[i], point[i]);
            }
        }
        // Local eye points go to camera space through the model-view pose times ocularToView, the
        // same chain used for the normal.
        Matrix4f eyeToView = new Matrix4f(RenderSystem.getModelViewStack().m_85850_().m_252922_())
                .mul(ocularToView);
        Vector3f center = eyeToView.transformPosition(new Vector3f(
                (float)((min[0] + max[0]) * 0.5),
                (float)((min[1] + max[1]) * 0.5),
                (float)((min[2] + max[2]) * 0.5)));
        double radius;
        // With a fitted square, the aperture radius is half its shorter edge in view space (edges
        // 0-1 and 0-3). Without one, it is the shorter of the box's half-extents along local X and
        // Y, transformed as directions.
        if (ocularQuad.length == 4) {
            Vector3f corner0 = eyeToView.transformPosition(
                    new Vector3f((float)ocularQuad[0][0], (float)ocularQuad[0][1], (float)ocularQuad[0][2]));
            Vector3f corner1 = eyeToView.transformPosition(
                    new Vector3f((float)ocularQuad[1][0], (float)ocularQuad[1][1], (float)ocularQuad[1][2]));
            Vector3f corner3 = eyeToView.transformPosition(
                    new Vector3f((float)ocularQuad[3][0], (float)ocularQuad[3][1], (float)ocularQuad[3][2]));
            radius = Math.min(corner0.distance(corner1), corner0.distance(corner3)) * 0.5;
        } else {
            Vector3f xAxis = eyeToView.transformDirection(
                    new Vector3f((float)((max[0] - min[0]) * 0.5), 0f, 0f));
            Vector3f yAxis = eyeToView.transformDirection(
                    new Vector3f(0f, (float)((max[1] - min[1]) * 0.5), 0f));
            radius = Math.min(xAxis.length(), yAxis.length());
        }
        OpticEyeGeometry.Pupil pupil = OpticEyeGeometry.pupil(
                center.x, center.y, center.z,
                opticalAxis.x, opticalAxis.y, opticalAxis.z, radius);
        if (!pupil.valid()) return EyeProjection.CLOSED;
        Matrix4f projection = RenderSystem.getProjectionMatrix();
        Vector4f clipCenter = projection.transform(new Vector4f(center, 1f));
        Vector4f clipPupil = projection.transform(new Vector4f(
                (float)pupil.x(), (float)pupil.y(), (float)pupil.z(), 1f));
        if (!Float.isFinite(clipCenter.w) || !Float.isFinite(clipPupil.w)
                || clipCenter.w <= 0f || clipPupil.w <= 0f) return EyeProjection.CLOSED;
        EyeProjection projected = new EyeProjection(
                clipCenter.x / clipCenter.w * 0.5f + 0.5f,
                clipCenter.y / clipCenter.w * 0.5f + 0.5f,
                clipPupil.x / clipPupil.w * 0.5f + 0.5f,
                clipPupil.y / clipPupil.w * 0.5f + 0.5f, true);
        return projected.finite() ? projected : EyeProjection.CLOSED;
    }

    /**
     * Stores into slot vertexIndex, which only m_5752_ advances, so a corner's position and
     * texture coordinates must arrive before that corner's m_5752_.
     */
    @Override public VertexConsumer m_5483_(double x, double y, double z) {
        viewQuad[vertexIndex * 3] = x;
        viewQuad[vertexIndex * 3 + 1] = y;
        viewQuad[vertexIndex * 3 + 2] = z;
        quad[vertexIndex] = projection.transform(new Vector4f((float)x, (float)y, (float)z, 1f));
        return this;
    }
    /**
     * The remaining vertex inputs are accepted and ignored; only positions and texture coordinates
     * are measured.
     */
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) {
        uv[vertexIndex * 2] = u; uv[vertexIndex * 2 + 1] = v; return this;
    }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_7404_(int r, int g, int b, int a) {}
    @Override public void m_141991_() {}

    @Override
    public void m_5752_() {
        // Every fourth call completes a quad; earlier calls only advance vertexIndex. Quads
        // without area are skipped entirely and contribute no bounds, points or local vertices.
        if (++vertexIndex < 4) return;
        vertexIndex = 0;
        if (!QuadGeometry.hasArea(viewQuad)) return;
        // A single corner at or behind the camera marks the whole measurement invalid, since its
        // perspective divide has no meaning.
        for (Vector4f v : quad) if (v == null || !Float.isFinite(v.w) || v.w <= 0f) { invalid = true; return; }
        for (int i = 0; i < 4; i++) {
            Vector4f local = viewToOcular.transform(new Vector4f(
                    (float)viewQuad[i * 3], (float)viewQuad[i * 3 + 1], (float)viewQuad[i * 3 + 2], 1f));
            localVertices.add(new double[]{local.x / local.w, local.y / local.w, local.z / local.w});
            // In division mode, corners feed only the local vertices; bounds come from mask points
            // in add.
            if (division != null) continue;
            double x = quad[i].x / quad[i].w, y = quad[i].y / quad[i].w;
            minX = Math.min(minX, x); maxX = Math.max(maxX, x);
            minY = Math.min(minY, y); maxY = Math.max(maxY, y);
        }
        // Texture-space rectangle of the quad; mask lookups are made against this rectangle.
        float u0 = Float.POSITIVE_INFINITY, v0 = u0,
                u1 = Float.NEGATIVE_INFINITY, v1 = u1;
        for (int i = 0; i < 4; i++) {
            u0 = Math.min(u0, uv[i * 2]); u1 = Math.max(u1, uv[i * 2]);
            v0 = Math.min(v0, uv[i * 2 + 1]); v1 = Math.max(v1, uv[i * 2 + 1]);
        }
        float[] mask = division == null
                ? ApertureAlpha.contour(texture, u0, v0, u1, v1)
                : ReticleTexture.opening(texture, division, new float[]{u0, v0, u1, v1});
        // Corners are matched to the rectangle's (u0, v0), (u1, v0) and (u0, v1) by exact texture
        // coordinates, so the quad's vertex order does not matter; if several corners match, the
        // last one wins.
        int topLeft = -1, topRight = -1, bottomLeft = -1;
        for (int i = 0; i < 4; i++) {
            if (uv[i * 2] == u0 && uv[i * 2 + 1] == v0) topLeft = i;
            if (uv[i * 2] == u1 && uv[i * 2 + 1] == v0) topRight = i;
            if (uv[i * 2] == u0 && uv[i * 2 + 1] == v1) bottomLeft = i;
        }
        // Mask values are (s, t) pairs across the quad: each maps to topLeft + s(topRight -
        // topLeft) + t(bottomLeft - topLeft) in clip space, before the divide. Example: (1, 0)
        // lands on topRight, and (0.5, 0.5) lands at the centre of a parallelogram quad.
        if (mask.length > 0 && topLeft >= 0 && topRight >= 0 && bottomLeft >= 0) {
            alphaShaped = true;
            for (int i = 0; i < mask.length; i += 2) {
                // Copied, so the stored corners stay unchanged for the next mask point.
                Vector4f point = new Vector4f(quad[topLeft]);
                point.add(new Vector4f(quad[topRight]).sub(quad[topLeft]).mul(mask[i]));
                point.add(new Vector4f(quad[bottomLeft]).sub(quad[topLeft]).mul(mask[i + 1]));
                add(point);
            }
        } else if (division == null) {
            for (Vector4f v : quad) add(v);
        }
    }

    /**
     * Converts a clip point to [0, 1] screen units for the outline; in division mode it also
     * extends the NDC bounds, which the corner loop skipped.
     */
    private void add(Vector4f v) {
        if (division != null) {
            minX = Math.min(minX, v.x / v.w);
            maxX = Math.max(maxX, v.x / v.w);
            minY = Math.min(minY, v.y / v.w);
            maxY = Math.max(maxY, v.y / v.w);
        }
        points.add(new double[]{v.x / v.w * 0.5 + 0.5, v.y / v.w * 0.5 + 0.5});
    }
}
