#version 150

// Darkens the rim of one lens's visible opening. Drawn as a full-screen quad with blending on,
// clipped by the stencil to that lens's pixels. Output is black whose alpha is 0 well inside the
// opening and rises to 1 at its edge over FeatherWidth pixels.

uniform vec4 ColorModulator;
uniform vec2 ViewportSize;

// Planes are (nx, ny, d, 0) in pixels relative to the frame centre; a point q is inside an edge
// when dot(n, q) - d >= 0.
uniform float ApertureEdgeCount;
uniform vec4 ApertureEdges[16];
uniform float PupilEdgeCount;
uniform vec4 PupilEdges[16];
// Circle about the frame centre, used only when there are no pupil planes.
uniform float PupilRadius;
uniform float FeatherWidth;

out vec4 fragColor;

const float FAR = 1.0e6;

float planeDistance(vec4 plane, vec2 q) {
    return dot(plane.xy, q) - plane.z;
}

void main() {
    vec2 q = gl_FragCoord.xy - ViewportSize * 0.5;

    // Smallest signed distance to any boundary of the opening, positive inside.
    float inside = FAR;
    for (int i = 0; i < 16; i++) {
        if (float(i) >= ApertureEdgeCount) break;
        inside = min(inside, planeDistance(ApertureEdges[i], q));
    }
    for (int i = 0; i < 16; i++) {
        if (float(i) >= PupilEdgeCount) break;
        inside = min(inside, planeDistance(PupilEdges[i], q));
    }
    if (PupilEdgeCount < 0.5 && PupilRadius > 0.0) {
        inside = min(inside, PupilRadius - length(q));
    }

    float alpha = 0.0;
    if (FeatherWidth > 0.0) {
        alpha = 1.0 - smoothstep(0.0, FeatherWidth, inside);
    }
    fragColor = vec4(0.0, 0.0, 0.0, alpha) * ColorModulator;
}
