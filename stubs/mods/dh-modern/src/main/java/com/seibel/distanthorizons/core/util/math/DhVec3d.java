// Stand-in for Distant Horizons' DhVec3d (host: Distant Horizons 3.3.0): a vector of plain double fields.
package com.seibel.distanthorizons.core.util.math;

public class DhVec3d {
    public double x, y, z;

    public void set(DhVec3d o) {
        x = o.x;
        y = o.y;
        z = o.z;
    }
}
