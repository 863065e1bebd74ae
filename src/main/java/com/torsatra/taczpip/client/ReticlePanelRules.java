/*
 * Decides whether a panel quad lies flat in an anchor quad's plane, spans at least a quarter of it
 * on both axes and sits wholly past one of its edges.
 */
package com.torsatra.taczpip.client;

public final class ReticlePanelRules {
    private ReticlePanelRules() {
    }

    public static boolean outside(double[] anchor, double[] panel) {
        if (anchor.length != 12 || panel.length != 12) {
            return false;
        }
        // u runs from corner 0 to corner 1 and v from corner 0 to corner 3; det is the Gram
        // determinant, |u x v| squared, and a near-degenerate anchor returns false.
        double[] u = delta(anchor, 3, 0);
        double[] v = delta(anchor, 9, 0);
        double uu = dot(u, u);
        double vv = dot(v, v);
        double uv = dot(u, v);
        double det = uu * vv - uv * uv;
        if (!Double.isFinite(det) || det < 1.0E-12D) {
            return false;
        }
        double[] normal = {
                u[1] * v[2] - u[2] * v[1],
                u[2] * v[0] - u[0] * v[2],
                u[0] * v[1] - u[1] * v[0]
        };

        double minU = Double.POSITIVE_INFINITY;
        double minV = minU;
        double maxU = -minU;
        double maxV = -minU;
        for (int index = 0; index < 12; index += 3) {
            double[] d = {
                    panel[index] - anchor[0],
                    panel[index + 1] - anchor[1],
                    panel[index + 2] - anchor[2]
            };
            // Since |normal| is sqrt(det), this rejects corners farther from the plane than 1e-4
            // times the longer anchor side.
            if (!Double.isFinite(dot(d, d))
                    || Math.abs(dot(d, normal)) > Math.sqrt(det) * Math.sqrt(Math.max(uu, vv)) * 1.0E-4D) {
                return false;
            }
            double du = dot(d, u);
            double dv = dot(d, v);
            // Solves d = a u + b v, so corners inside the anchor have a and b between 0 and 1.
            double a = (du * vv - dv * uv) / det;
            double b = (dv * uu - du * uv) / det;
            minU = Math.min(minU, a);
            maxU = Math.max(maxU, a);
            minV = Math.min(minV, b);
            maxV = Math.max(maxV, b);
        }
        // a in [1.0,1.5] with b in [0,1] spans 0.5 and 1.0 with minU 1.0 >= 0.98, so that panel
        // counts as outside.
        return maxU - minU >= 0.25D && maxV - minV >= 0.25D
                && (maxU <= 0.02D || minU >= 0.98D || maxV <= 0.02D || minV >= 0.98D);
    }

    private static double[] delta(double[] p, int a, int b) {
        return new double[]{p[a] - p[b], p[a + 1] - p[b + 1], p[a + 2] - p[b + 2]};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }
}
