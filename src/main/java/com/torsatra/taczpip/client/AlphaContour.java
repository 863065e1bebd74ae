/*
 * Turns a boolean coverage mask into a closed 16-point outline in 0..1 coordinates. The mask is
 * first screened for size, fill and mirror symmetry. A ray is then marched from the centre at each
 * of 16 angles, and the resulting polygon is checked edge by edge against the mask. Any failed
 * check returns an empty array.
 */
package com.torsatra.taczpip.client;

/**
 * @Description 从对称的 alpha 遮罩中提取 16 点轮廓，无法提取时返回空数组。
 */
public final class AlphaContour {
    private AlphaContour() {
    }

    public static float[] trace(boolean[] alpha, int width, int height) {
        if (width < 2 || height < 2 || alpha.length != width * height) {
            return new float[0];
        }
        int filled = 0;
        for (boolean value : alpha) {
            if (value) {
                ++filled;
            }
        }
        // 遮罩必须部分透明、覆盖至少 40% 且中心不透明。
        if (filled == width * height || filled < width * height * 0.4
                || !alpha[height / 2 * width + width / 2]) {
            return new float[0];
        }
        // 要求遮罩左右与上下对称。
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                if (alpha[y * width + x] != alpha[y * width + width - 1 - x]
                        || alpha[y * width + x] != alpha[(height - 1 - y) * width + x]) {
                    return new float[0];
                }
            }
        }
        float[] contour = new float[16 * 2];
        for (int i = 0; i < 16; ++i) {
            double angle = Math.PI * 2.0D * i / 16.0D;
            double dx = Math.cos(angle);
            double dy = Math.sin(angle);
            double radius = 0.0D;
            boolean sawOutside = false;
            // Each ray samples 513 radii from 0 to 0.72, past the mask's half-width, so
            // out-of-range samples count as uncovered; sample 0 is the centre pixel already
            // required to be covered.
            for (int s = 0; s <= 512; ++s) {
                double candidate = s / 512.0D * 0.72D;
                int x = (int) Math.floor((0.5D + dx * candidate) * width);
                int y = (int) Math.floor((0.5D + dy * candidate) * height);
                boolean covered = x >= 0 && x < width && y >= 0 && y < height && alpha[y * width + x];
                if (!covered) {
                    sawOutside = true;
                } else if (sawOutside) {
                    return new float[0];
                } else {
                    radius = candidate;
                }
            }
            // The radius is pulled in by half a pixel of the shorter side and clamped at 0, e.g.
            // by 0.5/32 = 0.015625 for a 64x32 mask.
            radius = Math.max(0.0D, radius - 0.5D / Math.min(width, height));
            contour[i * 2] = (float) (0.5D + dx * radius);
            contour[i * 2 + 1] = (float) (0.5D + dy * radius);
        }
        // 检查相邻轮廓点之间的连线都位于遮罩内部。
        for (int i = 0; i < 16; ++i) {
            // Every edge, including the wrap from point 15 back to point 0, is sampled at 33
            // evenly spaced points.
            for (int s = 0; s <= 32; ++s) {
                int next = (i + 1) % 16;
                double t = s / 32.0D;
                int x = (int) ((contour[i * 2] * (1.0D - t) + contour[next * 2] * t) * width);
                int y = (int) ((contour[i * 2 + 1] * (1.0D - t) + contour[next * 2 + 1] * t) * height);
                if (x < 0 || x >= width || y < 0 || y >= height || !alpha[y * width + x]) {
                    return new float[0];
                }
            }
        }
        return contour;
    }
}
