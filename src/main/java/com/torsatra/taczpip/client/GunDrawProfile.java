/*
 * Times one gun body draw and, inside it, the span from modelStart to beforeSubmit and the span
 * from beforeSubmit to modelEnd. draw installs a fresh Sample as the shared static current while
 * the runnable runs, then puts the outer one back, so nested draws keep separate samples. The
 * three hooks must be called in that order, inside draw, to record anything.
 */
package com.torsatra.taczpip.client;

public final class GunDrawProfile {
    private static Sample current;

    private static final class Sample {
        long vertices;
        long submit;
    }

    private GunDrawProfile() {
    }

    public static void draw(Runnable draw) {
        long start = RenderMetrics.begin();
        // A zero from begin means metrics are off, so the draw runs without a Sample and every
        // hook returns at once.
        if (start == 0L) {
            draw.run();
            return;
        }

        Sample previous = current;
        current = new Sample();

        try {
            draw.run();
        } finally {
            current = previous;
            RenderMetrics.end(RenderMetrics.BODY_MODEL, start);
        }
    }

    public static void modelStart() {
        if (current != null) {
            current.vertices = RenderMetrics.begin();
        }
    }

    public static void beforeSubmit() {
        if (current == null || current.vertices == 0L) {
            return;
        }

        RenderMetrics.end(RenderMetrics.BODY_VERTICES, current.vertices);
        current.vertices = 0L;
        current.submit = RenderMetrics.begin();
    }

    public static void modelEnd() {
        if (current == null || current.submit == 0L) {
            return;
        }

        RenderMetrics.end(RenderMetrics.BODY_SUBMIT_TAIL, current.submit);
        current.submit = 0L;
    }
}
