/*
 * Tests the lens-shape geometry. PupilShape makes convex hulls and clip planes that grow with aim
 * progress, and LensShapeMetric gives edge coefficients. AlphaContour traces a mask outline,
 * ApertureFrame lays a normalized outline onto a flat quad, and QuadGeometry and ReticlePanelRules
 * check quads. Pixel cases use a 100 by 100 frame with a square lens whose half-size is 25 px, and
 * plane points are measured from the lens centre.
 */
package com.torsatra.taczpip.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LensShapeRulesTest {
    /** A square lens in the middle of the frame, its outline turning the way a hull does. */
    private static final float[] SQUARE = {0.25F, 0.25F, 0.75F, 0.25F, 0.75F, 0.75F, 0.25F, 0.75F};
    /**
     * Centre 0.5, half-size 0.25, and the outline is flagged true, which aperturePlanes needs in
     * order to return planes.
     */
    private static final LensBounds LENS = new LensBounds(0.5F, 0.5F, 0.25F, 0.25F, SQUARE, true);

    /**
     * Planes come in groups of four floats. A point counts as inside when a*x + b*y - c >= -0.001
     * for every plane, and the fourth float is not read here.
     */
    private static boolean inside(float[] planes, double x, double y) {
        for (int i = 0; i < planes.length; i += 4) {
            if (planes[i] * x + planes[i + 1] * y - planes[i + 2] < -1.0E-3) return false;
        }
        return true;
    }

    @Test
    void hullKeepsStrictCornersOnly() {
        // Besides the four corners, the list holds an interior point, a point on the bottom edge
        // and a repeated corner. The hull must drop all three.
        List<double[]> points = new ArrayList<>(List.of(new double[] {0, 0}, new double[] {1, 0}, new double[] {1, 1},
                new double[] {0, 1}, new double[] {0.5, 0.5}, new double[] {0.5, 0}, new double[] {1, 1}));
        assertArrayEquals(new float[] {0, 0, 1, 0, 1, 1, 0, 1}, PupilShape.hull(points));
        // Three collinear points enclose no area, so the hull is empty.
        assertEquals(0, PupilShape.hull(List.of(new double[] {0, 0}, new double[] {1, 1}, new double[] {2, 2})).length);
        points.add(new double[] {Double.NaN, 0});
        // A single NaN point empties the whole hull.
        assertEquals(0, PupilShape.hull(points).length);
        List<double[]> circle = new ArrayList<>();
        for (int i = 0; i < 40; i++) circle.add(new double[] {Math.cos(i * Math.PI / 20), Math.sin(i * Math.PI / 20)});
        // Forty points on a circle are all corners, but the hull is cut to PupilShape.LIMIT
        // vertices of two floats each.
        assertEquals(PupilShape.LIMIT * 2, PupilShape.hull(circle).length);
    }

    @Test
    void pupilPlanesGrowFromTheProgressToCoverTheLensAtFullAim() {
        // Half progress shrinks the 25 px half-size to 12.5, so 12 is inside and 14 is outside.
        float[] half = PupilShape.planes(LENS, 0.5F, 100, 100);
        assertTrue(inside(half, 12, 12) && !inside(half, 14, 0), "half the 25 px half-size");
        float[] full = PupilShape.planes(LENS, 1.0F, 100, 100);
        // At full progress the edge is at 25 + 2 = 27 px, so the corner (26.9, -26.9) is inside
        // and 27.5 is out.
        assertTrue(inside(full, 26.9, -26.9), "the lens plus 2 px");
        assertFalse(inside(full, 27.5, 0));
        // An eye shift of 10 px moves the 27 px span to run from -17 to 37.
        float[] eye = PupilShape.eyePlanes(LENS, 1.0F, 100, 100, 10, 0);
        assertTrue(inside(eye, 36.9, 0) && !inside(eye, 37.5, 0) && !inside(eye, -17.5, 0), "shifted by the eye");
        float[] reversed = {0.25F, 0.75F, 0.75F, 0.75F, 0.75F, 0.25F, 0.25F, 0.25F};
        // The same square wound the other way gives no planes.
        assertEquals(0, PupilShape.planes(new LensBounds(0.5F, 0.5F, 0.25F, 0.25F, reversed), 1, 100, 100).length);
        assertEquals(0, PupilShape.aperturePlanes(new LensBounds(0.5F, 0.5F, 0.25F, 0.25F, SQUARE, false), 100, 100).length,
                "only alpha-shaped outlines are apertures");
        assertTrue(inside(PupilShape.aperturePlanes(LENS, 100, 100), 24.9, 24.9));
    }

    @Test
    void opticShapeMetricIsZeroAtTheCentreAndOneOnEachEdge() {
        // Two coefficients for each of the four edges.
        float[] coefficients = LensShapeMetric.coefficients(LENS);
        assertEquals(8, coefficients.length);
        for (int edge = 0; edge < 4; edge++) {
            int next = (edge + 1) % 4;
            // The edge midpoint relative to the centre. Edge 0 runs from (0.25, 0.25) to (0.75,
            // 0.25), so its midpoint is (0, -0.25), and that needs a y coefficient of -4 to give
            // 1.
            double midX = (SQUARE[edge * 2] + SQUARE[next * 2]) / 2 - 0.5;
            double midY = (SQUARE[edge * 2 + 1] + SQUARE[next * 2 + 1]) / 2 - 0.5;
            assertEquals(1.0, coefficients[edge * 2] * midX + coefficients[edge * 2 + 1] * midY, 1.0E-6);
        }
        // A centre of 0.9 lies outside the square's span of 0.25 to 0.75, so no coefficients are
        // given.
        assertEquals(0, LensShapeMetric.coefficients(new LensBounds(0.9F, 0.5F, 0.25F, 0.25F, SQUARE)).length, "centre outside");
    }

    @Test
    void alphaContourTracesSymmetricMasksOnly() {
        int size = 32;
        boolean[] round = new boolean[size * size];
        // A disc of radius 14 px centred in a 32 by 32 mask.
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) round[y * size + x] = Math.hypot(x - 15.5, y - 15.5) < 14;
        float[] contour = AlphaContour.trace(round, size, size);
        // Thirty-two floats, and the first pair is the ray pointing right. Its x is 0.5 + 14/32 in
        // texture units.
        assertEquals(32, contour.length);
        assertEquals(0.5 + 14.0 / 32, contour[0], 0.04, "first ray points right");
        boolean[] lopsided = round.clone();
        // Clearing one pixel on the left edge of the middle row makes the mask asymmetric, and the
        // trace gives up.
        lopsided[15 * size + 2] = false;
        assertEquals(0, AlphaContour.trace(lopsided, size, size).length);
        boolean[] islands = round.clone();
        // Covered corner pixels are cut off from the disc by a gap, which also gives an empty
        // trace.
        for (int corner : new int[] {0, size - 1, size * (size - 1), size * size - 1}) islands[corner] = true;
        assertEquals(0, AlphaContour.trace(islands, size, size).length, "coverage after a gap");
        assertEquals(0, AlphaContour.trace(new boolean[4], 2, 2).length, "nothing covered");
    }

    @Test
    void apertureFrameLaysTheShapeOnTheFlatBoxWithTextureTopUp() {
        List<double[]> quad = List.of(new double[] {0, 0, 0.5}, new double[] {2, 0, 0.5}, new double[] {2, 1, 0.5},
                new double[] {0, 1, 0.5});
        // The outline's v runs top-up, so v 0 lands at y 1. (0, 0) maps to (0, 1), (1, 0) to (2,
        // 1) and (0.5, 1) to (1, 0), and every point keeps the quad's z of 0.5.
        double[][] fitted = ApertureFrame.fit(quad, new float[] {0, 0, 1, 0, 0.5F, 1});
        assertArrayEquals(new double[] {0, 1, 0.5}, fitted[0]);
        assertArrayEquals(new double[] {2, 1, 0.5}, fitted[1]);
        assertArrayEquals(new double[] {1, 0, 0.5}, fitted[2]);
        List<double[]> thick = List.of(new double[] {0, 0, 0}, new double[] {2, 1, 0.5});
        // Points that change in z do not form a flat box, and an outline of only two points is
        // rejected as well.
        assertEquals(0, ApertureFrame.fit(thick, new float[] {0, 0, 1, 0, 0.5F, 1}).length);
        assertEquals(0, ApertureFrame.fit(quad, new float[] {0, 0, 1, 0}).length);
    }

    @Test
    void quadsNeedAreaAndPanelsMustLieBesideTheAnchor() {
        // Four collinear points span no area.
        assertFalse(QuadGeometry.hasArea(new double[] {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3}));
        // The first triangle repeats a point and so is flat, but the second triangle has area, and
        // that is enough.
        assertTrue(QuadGeometry.hasArea(new double[] {0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 0}), "second triangle");
        // Nine values make only three points, which is not a quad.
        assertFalse(QuadGeometry.hasArea(new double[] {0, 0, 0, 1, 0, 0, 1, 1, 0}));
        double[] anchor = {0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0};
        // The panel starts on the anchor's right edge at x 1 and is 0.5 wide, in the same plane.
        assertTrue(ReticlePanelRules.outside(anchor, new double[] {1, 0, 0, 1.5, 0, 0, 1.5, 1, 0, 1, 1, 0}));
        assertFalse(ReticlePanelRules.outside(anchor, new double[] {0.5, 0, 0, 1.5, 0, 0, 1.5, 1, 0, 0.5, 1, 0}), "overlaps");
        assertFalse(ReticlePanelRules.outside(anchor, new double[] {1, 0, 1, 1.5, 0, 1, 1.5, 1, 1, 1, 1, 1}), "other plane");
        assertFalse(ReticlePanelRules.outside(anchor, new double[] {1, 0, 0, 1.1, 0, 0, 1.1, 1, 0, 1, 1, 0}), "too narrow");
    }
}
