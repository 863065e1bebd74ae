// Stand-in for Blaze3D's Window (host: Minecraft): a hidden GLFW window with a current GL context.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;

public final class Window {
    private final long handle;
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW init failed (is DISPLAY set? run under xvfb-run -a)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        handle = GLFW.glfwCreateWindow(width, height, "Minecraft* 1.20.1", 0, 0);
        if (handle == 0) throw new IllegalStateException("Could not create a GL 3.2 core window");
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        this.width = width;
        this.height = height;
        // The GUI scale here is always auto, and the scaled width uses floor division, so 1366x768
        // gives scale 3 and a scaled width of 455; vanilla follows the GUI scale option and rounds
        // up to 456.
        this.guiScale = Math.max(1, Math.min(width / 320, height / 240));
    }

    /** Readable name: getWidth (framebuffer width). */
    public int m_85441_() { return width; }

    /** Readable name: getHeight (framebuffer height). */
    public int m_85442_() { return height; }

    /** Readable name: getGuiScaledWidth. */
    public int m_85445_() { return width / guiScale; }

    public void updateDisplay() {
        GLFW.glfwSwapBuffers(handle);
        GLFW.glfwPollEvents();
    }

    public void close() {
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
