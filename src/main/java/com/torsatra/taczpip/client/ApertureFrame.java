/*
 * Places a 2D outline into 3D. The vertices' axis-aligned bounding box must be nearly flat, and
 * its thinnest axis becomes the normal. Each outline point in 0..1 is scaled across the other two
 * axes at the box's mid-depth.
 */
package com.torsatra.taczpip.client;

import java.util.List;

/**
 * @Description 将二维轮廓映射到顶点包围盒所在的平面上。
 */
public final class ApertureFrame {
    private ApertureFrame() {
    }

    public static double[][] fit(List<double[]> vertices, float[] shape) {
        // A shape needs at least three points, given as whole x,y pairs.
        if (vertices.isEmpty() || shape.length < 6 || shape.length % 2 != 0) {
            return new double[0][];
        }
        double[] min = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
        double[] max = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        for (double[] vertex : vertices) {
            for (int axis = 0; axis < 3; ++axis) {
                if (!Double.isFinite(vertex[axis])) {
                    return new double[0][];
                }
                min[axis] = Math.min(min[axis], vertex[axis]);
                max[axis] = Math.max(max[axis], vertex[axis]);
            }
        }
        // Strict comparison keeps the earlier choice on ties, so z wins over x and y, and x wins
        // over y.
        int normal = 2;
        for (int axis = 0; axis < 2; ++axis) {
            if (max[axis] - min[axis] < max[normal] - min[normal]) {
                normal = axis;
            }
        }
        // The in-plane axes keep their order: normal x gives (y, z), normal y gives (x, z), normal
        // z gives (x, y).
        int u = normal == 0 ? 1 : 0;
        int v = normal == 2 ? 1 : 2;
        if (max[u] - min[u] < 1.0E-7 || max[v] - min[v] < 1.0E-7) {
            return new double[0][];
        }
        double thickness = max[normal] - min[normal];
        double minAperture = Math.min(max[u] - min[u], max[v] - min[v]);
        // 包围盒必须接近平面：厚度不超过较短边的 5%。
        if (thickness > minAperture * 0.05D) {
            return new double[0][];
        }
        double[][] result = new double[shape.length / 2][3];
        for (int i = 0; i < result.length; ++i) {
            if (!Float.isFinite(shape[i * 2]) || !Float.isFinite(shape[i * 2 + 1])) {
                return new double[0][];
            }
            result[i][normal] = (min[normal] + max[normal]) * 0.5D;
            // For a box with x 0..2, y 0..1 and z 0..0.04, point (0.5, 0.25) maps to (1, 0.75,
            // 0.02).
            result[i][u] = min[u] + shape[i * 2] * (max[u] - min[u]);
            // 纹理 V=0 对应图片顶边，因此从 max[v] 开始向下映射。
            result[i][v] = max[v] - shape[i * 2 + 1] * (max[v] - min[v]);
        }
        return result;
    }
}
