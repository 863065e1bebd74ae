/*
 * Builds lens outlines from texture pixels: a UV rectangle of a texture is read as a thresholded
 * alpha mask and passed to AlphaContour.trace. Decoded images and traced outlines stay in static
 * maps until clear() closes the images and empties both maps.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * @Description 读取纹理区域的 PNG alpha 轮廓并缓存结果。
 */
public final class ApertureAlpha {
    /**
     * An empty Optional records a texture that failed to load, so it is not reopened on later
     * calls.
     */
    private static final Map<ResourceLocation, Optional<NativeImage>> IMAGES = new HashMap<>();
    /**
     * Keys use exact float UVs, and empty results are cached like any other.
     */
    private static final Map<Key, float[]> CONTOURS = new HashMap<>();

    private ApertureAlpha() {
    }

    public static void clear() {
        IMAGES.values().forEach(image -> image.ifPresent(NativeImage::close));
        IMAGES.clear();
        CONTOURS.clear();
    }

    public static float[] contour(ResourceLocation texture, float u0, float v0, float u1, float v1) {
        // Degenerate or inverted rectangles return a new empty array without touching either
        // cache.
        if (texture == null || u1 <= u0 || v1 <= v0) {
            return new float[0];
        }
        return CONTOURS.computeIfAbsent(new Key(texture, u0, v0, u1, v1), ApertureAlpha::read);
    }

    private static float[] read(Key key) {
        NativeImage image = IMAGES.computeIfAbsent(key.texture, resource -> {
            try (InputStream input = Minecraft.m_91087_().m_91098_().m_215595_(resource)) {
                return Optional.of(NativeImage.m_85058_(input));
            } catch (Exception exception) {
                return Optional.empty();
            }
        }).orElse(null);
        if (image == null) {
            return new float[0];
        }
        // UVs are rounded to pixels: u0 0.25 and u1 0.75 on a 256-wide image give x0 64 and width
        // 128; regions outside the image or wider or taller than 512 pixels give an empty outline.
        int x0 = Math.round(key.u0 * image.m_84982_());
        int y0 = Math.round(key.v0 * image.m_85084_());
        int width = Math.round((key.u1 - key.u0) * image.m_84982_());
        int height = Math.round((key.v1 - key.v0) * image.m_85084_());
        if (width < 2 || height < 2 || width > 512 || height > 512
                || x0 < 0 || y0 < 0 || x0 + width > image.m_84982_() || y0 + height > image.m_85084_()) {
            return new float[0];
        }
        boolean[] alpha = new boolean[width * height];
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int color = image.m_84985_(x0 + x, y0 + y);
                // A pixel counts as covered when the top byte of its packed value is at least 128.
                alpha[y * width + x] = (color >>> 24 & 255) >= 128;
            }
        }
        return AlphaContour.trace(alpha, width, height);
    }

    private record Key(ResourceLocation texture, float u0, float v0, float u1, float v1) {
    }
}
