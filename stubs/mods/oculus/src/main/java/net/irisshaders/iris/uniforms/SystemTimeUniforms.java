// Stand-in for Oculus's SystemTimeUniforms (host: Oculus): the frame counter and timer that advance at each level render.
package net.irisshaders.iris.uniforms;

public final class SystemTimeUniforms {
    public static final FrameCounter COUNTER = new FrameCounter();
    public static final Timer TIMER = new Timer();

    public static final class FrameCounter {
        private int frameCount;

        public void beginFrame() { frameCount++; }

        public int getAsInt() { return frameCount; }
    }

    public static final class Timer {
        private long lastStartTime;
        private float frameTimeCounter;

        public void beginFrame(long frameStartTime) {
            if (lastStartTime != 0) frameTimeCounter += (frameStartTime - lastStartTime) / 1.0E9F;
            lastStartTime = frameStartTime;
        }
    }
}
