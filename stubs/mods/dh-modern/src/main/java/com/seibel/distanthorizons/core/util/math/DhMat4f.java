// Stand-in for Distant Horizons' DhMat4f (host: Distant Horizons 3.3.0): a 4x4 matrix of plain float fields.
package com.seibel.distanthorizons.core.util.math;

import org.joml.Matrix4f;

public class DhMat4f {
    public float m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33;

    public void set(Matrix4f m) {
        m00 = m.m00(); m01 = m.m01(); m02 = m.m02(); m03 = m.m03(); m10 = m.m10(); m11 = m.m11(); m12 = m.m12(); m13 = m.m13();
        m20 = m.m20(); m21 = m.m21(); m22 = m.m22(); m23 = m.m23(); m30 = m.m30(); m31 = m.m31(); m32 = m.m32(); m33 = m.m33();
    }

    public void set(DhMat4f o) {
        set(new Matrix4f(o.m00, o.m01, o.m02, o.m03, o.m10, o.m11, o.m12, o.m13, o.m20, o.m21, o.m22, o.m23, o.m30, o.m31, o.m32, o.m33));
    }
}
