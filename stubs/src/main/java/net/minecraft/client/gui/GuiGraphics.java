// Stand-in for Minecraft's GuiGraphics (host: Minecraft): a GUI pose stack; fills and text are
// logged, not drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import org.slf4j.LoggerFactory;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    /** Readable name: pose. */
    public PoseStack m_280168_() { return pose; }

    /** Readable name: flush. */
    public void m_280262_() {}

    /** Readable name: fill. */
    public void m_280509_(int x0, int y0, int x1, int y1, int color) {
        LoggerFactory.getLogger("host").info("gui fill {},{} to {},{}", x0, y0, x1, y1);
    }

    /** Readable name: drawString. */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        LoggerFactory.getLogger("host").info("gui text '{}' at {},{}", text, x, y);
        return x + text.length() * 6;
    }
}
