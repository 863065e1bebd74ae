// Stand-in for Blaze3D's NativeImage (host: Minecraft): an RGBA image held as ints in ABGR order
// (alpha in the top byte), read and written as PNG through ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.lwjgl.opengl.GL11;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Readable name: read. */
    public static NativeImage m_85058_(InputStream input) throws IOException {
        BufferedImage source = ImageIO.read(input);
        if (source == null) throw new IOException("Not an image");
        NativeImage image = new NativeImage(source.getWidth(), source.getHeight());
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = source.getRGB(x, y);
                image.pixels[y * image.width + x] = argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >>> 16 & 0xFF;
            }
        }
        return image;
    }

    /** Readable name: getWidth. */
    public int m_84982_() { return width; }

    /** Readable name: getHeight. */
    public int m_85084_() { return height; }

    /** Readable name: getPixelRGBA (ABGR in the int). */
    public int m_84985_(int x, int y) {
        check(x, y);
        return pixels[y * width + x];
    }

    /** Readable name: setPixelRGBA (ABGR in the int). */
    public void m_84988_(int x, int y, int abgr) {
        check(x, y);
        pixels[y * width + x] = abgr;
    }

    private void check(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
    }

    /** Readable name: writeToFile. */
    public void m_85066_(Path file) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int abgr = m_84985_(x, y);
                image.setRGB(x, y, abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | abgr >>> 16 & 0xFF);
            }
        }
        ImageIO.write(image, "png", file.toFile());
    }

    /** Uploads the whole image to the bound 2D texture. */
    public void upload() {
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
    }

    /**
     * Fills the image from the bound 2D texture, flipping rows so row 0 is the top, opaque as the
     * window shows it (the texture's alpha is dropped).
     */
    public void downloadFlipped() {
        int[] bottomUp = new int[width * height];
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, bottomUp);
        for (int i = 0; i < pixels.length; i++) pixels[i] = bottomUp[(height - 1 - i / width) * width + i % width] | 0xFF000000;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
