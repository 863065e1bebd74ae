#version 150

// Lens shader, used by three full-screen passes (see ScopeLensComposite.draw):
//   LensReady 0      : plain dark glass, with an optional idle highlight (IdleGlass).
//   PupilLimited 1   : stencil pass with colour writes off; fragments outside the pupil are
//                      discarded so only the pupil gets its stencil inverted.
//   LensReady 1      : the magnified image from Sampler0, plus the optical effects when
//                      OpticsEnabled is 1.
// texCoord0 runs 0..1 over the screen (y up); gl_FragCoord is in pixels.

uniform sampler2D Sampler0; // lens image
uniform sampler2D Sampler1; // lens surface image (dirt/scratches)

uniform vec4 ColorModulator;

uniform float OpticsEnabled;
uniform float IdleGlass;
uniform float MaskDebug;
uniform float LensReady;

uniform float PupilLimited;
uniform float PupilRadius;
uniform float PupilEdgeCount;
uniform vec4 PupilEdges[16];
uniform vec2 ViewportSize;

uniform vec2 LensCenter;
uniform vec2 LensRadius;
uniform vec2 LensView;
uniform float OpticEdgeCount;
uniform vec2 OpticEdges[16];

uniform float Distortion;
uniform float Chromatic;
uniform float Vignette;
uniform float EdgeRefraction;
uniform float Ghost;
uniform float Coating;
uniform float Haze;
uniform float Reflection;
uniform float PeripheralBlur;
uniform float Dirt;
uniform float Scratches;
uniform float SurfaceTexture;
uniform float SurfacePattern;
uniform float ScratchDensity;
uniform float ScratchSize;

in vec2 texCoord0;

out vec4 fragColor;

const vec3 GLASS = vec3(0.018, 0.024, 0.030);
const vec3 LUMA = vec3(0.2126, 0.7152, 0.0722);

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

float valueNoise(vec2 p) {
    vec2 i = floor(p);
    vec2 f = fract(p);
    f = f * f * (3.0 - 2.0 * f);
    return mix(mix(hash(i), hash(i + vec2(1.0, 0.0)), f.x),
               mix(hash(i + vec2(0.0, 1.0)), hash(i + vec2(1.0, 1.0)), f.x), f.y);
}

mat2 rotation(float angle) {
    float c = cos(angle);
    float s = sin(angle);
    return mat2(c, s, -s, c);
}

// Inside the visible pupil: all pupil planes when there are any, else the circle about the
// frame centre. q is in pixels relative to the frame centre.
bool insidePupil(vec2 q) {
    if (PupilEdgeCount > 0.5) {
        for (int i = 0; i < 16; i++) {
            if (float(i) >= PupilEdgeCount) break;
            if (dot(PupilEdges[i].xy, q) - PupilEdges[i].z < 0.0) return false;
        }
        return true;
    }
    return length(q) <= PupilRadius;
}

// Lens shape radius: 0 at the lens centre, 1 on the optic outline. Each OpticEdges entry e gives
// dot(e, uv - LensCenter) = 1 on that edge's line. Without an outline the bounds ellipse is used.
float shapeRadius(vec2 uv) {
    vec2 d = uv - LensCenter;
    if (OpticEdgeCount < 0.5) {
        return length(d / LensRadius);
    }
    float m = -1.0e6;
    for (int i = 0; i < 16; i++) {
        if (float(i) >= OpticEdgeCount) break;
        m = max(m, dot(OpticEdges[i], d));
    }
    return max(m, 0.0);
}

// Lens image, averaged over a small ring of the given uv radius when it is non-zero.
vec3 sampleImage(vec2 uv, vec2 radius) {
    vec3 colour = texture(Sampler0, uv).rgb;
    if (radius.x <= 0.0 && radius.y <= 0.0) return colour;
    colour *= 2.0;
    for (int i = 0; i < 8; i++) {
        float angle = float(i) * 0.785398;
        colour += texture(Sampler0, uv + vec2(cos(angle), sin(angle)) * radius).rgb;
    }
    return colour / 10.0;
}

// Dirt (x) and scratch (y) coverage at lens-local position p (lens radius 1).
vec2 surface(vec2 p) {
    vec2 seed = fract(SurfacePattern * vec2(0.7548777, 0.5698403)) * 97.0;
    bool scratches = Scratches > 0.0 && ScratchSize > 0.0;
    if (SurfaceTexture > 0.5) {
        // Image mode: the pattern number rotates and shifts the image; the colour's luminance
        // separates bright scratches from darker dirt, alpha is coverage.
        vec2 turned = rotation(hash(seed) * 6.2831853) * p;
        vec2 shift = (vec2(hash(seed + 1.3), hash(seed + 2.7)) - 0.5) * 0.2;
        vec4 dirtTexel = texture(Sampler1, turned * 0.5 + 0.5 + shift);
        float dirt = dirtTexel.a * (1.0 - dot(dirtTexel.rgb, LUMA));
        float scratch = 0.0;
        if (scratches) {
            vec2 st = turned * 0.5 / ScratchSize + 0.5 + shift;
            vec4 texel = texture(Sampler1, st);
            bool inImage = all(greaterThanEqual(st, vec2(0.0))) && all(lessThanEqual(st, vec2(1.0)));
            scratch = inImage ? texel.a * dot(texel.rgb, LUMA) : 0.0;
        }
        return vec2(dirt, scratch);
    }
    // Procedural mode: soft noise blotches and straight thin lines.
    float blotch = valueNoise(p * 2.5 + seed) * 0.65 + valueNoise(p * 7.0 + seed * 1.7) * 0.35;
    float dirt = smoothstep(0.55, 0.85, blotch);
    float scratch = 0.0;
    if (scratches) {
        float count = min(floor(6.0 * ScratchDensity + 0.5), 24.0);
        float width = 0.004 * ScratchSize;
        for (int i = 0; i < 24; i++) {
            if (float(i) >= count) break;
            vec2 s = seed + float(i) * vec2(1.37, 2.71);
            vec2 centre = (vec2(hash(s), hash(s + 0.31)) * 2.0 - 1.0) * 0.75;
            float angle = hash(s + 0.57) * 6.2831853;
            float halfLength = (0.08 + 0.22 * hash(s + 0.83)) * ScratchSize;
            vec2 direction = vec2(cos(angle), sin(angle));
            vec2 d = p - centre;
            float t = clamp(dot(d, direction), -halfLength, halfLength);
            float line = 1.0 - smoothstep(0.0, width, length(d - direction * t));
            float taper = 1.0 - (t / halfLength) * (t / halfLength);
            scratch = max(scratch, line * taper * (0.5 + 0.5 * hash(s + 0.11)));
        }
    }
    return vec2(dirt, scratch);
}

vec3 glass(vec2 uv) {
    vec3 colour = GLASS;
    if (IdleGlass > 0.0 && LensRadius.x > 0.0 && LensRadius.y > 0.0) {
        vec2 p = (uv - LensCenter) / LensRadius;
        vec2 spot = p - (vec2(-0.3, 0.35) + LensView * 0.5);
        float highlight = exp(-dot(spot, spot) * 3.5) * 0.55;
        float rim = smoothstep(0.75, 1.0, length(p)) * 0.15;
        colour += IdleGlass * (highlight + rim) * vec3(0.75, 0.82, 0.90);
    }
    return colour;
}

vec3 optics(vec2 uv) {
    vec2 d = uv - LensCenter;
    vec2 direction = d / max(length(d), 1.0e-5);
    vec2 p = d / LensRadius;
    float m = shapeRadius(uv);
    float ring = smoothstep(0.84, 0.95, m) * (1.0 - smoothstep(0.95, 1.02, m));

    // Barrel distortion and the narrow edge refraction move where the image is read from.
    vec2 source = LensCenter + d * (1.0 + Distortion * m * m) * (1.0 - EdgeRefraction * ring * 0.08);
    vec2 blur = LensRadius * (PeripheralBlur * smoothstep(0.35, 1.0, m) * 0.08);
    vec3 colour = sampleImage(source, blur);
    if (Chromatic > 0.0) {
        vec2 split = direction * Chromatic * m;
        colour.r = sampleImage(source + split, blur).r;
        colour.b = sampleImage(source - split, blur).b;
    }

    // Ghost: faint copy of the bright parts mirrored through the lens centre.
    if (Ghost > 0.0) {
        vec3 mirrored = texture(Sampler0, LensCenter - d * 0.85).rgb;
        colour += Ghost * max(mirrored - 0.6, 0.0) * 1.5 * vec3(0.6, 0.8, 1.0);
    }

    // Haze: a veil that grows with the scene's brightness.
    if (Haze > 0.0) {
        float scene = (dot(texture(Sampler0, LensCenter).rgb, LUMA)
                + dot(texture(Sampler0, LensCenter + vec2(0.5, 0.0) * LensRadius).rgb, LUMA)
                + dot(texture(Sampler0, LensCenter - vec2(0.5, 0.0) * LensRadius).rgb, LUMA)
                + dot(texture(Sampler0, LensCenter + vec2(0.0, 0.5) * LensRadius).rgb, LUMA)
                + dot(texture(Sampler0, LensCenter - vec2(0.0, 0.5) * LensRadius).rgb, LUMA)) / 5.0;
        colour = mix(colour, vec3(0.92, 0.95, 1.0) * scene, clamp(Haze * scene, 0.0, 1.0));
    }

    vec2 marks = surface(p);
    colour *= 1.0 - clamp(Dirt * marks.x, 0.0, 1.0);

    // Vignette centred away from the eye offset (LensView, in lens radii).
    float edge = shapeRadius(uv + LensView * LensRadius * 0.3);
    colour *= 1.0 - Vignette * smoothstep(0.4, 1.15, edge);

    // Soft reflection that moves against the eye, with the coating tinting it and the rim.
    vec2 spot = p - (vec2(-0.35, 0.35) - LensView * 0.4);
    float reflection = exp(-dot(spot, spot) * 3.0) * 0.35;
    vec3 coatingColour = mix(vec3(0.45, 0.25, 0.85), vec3(0.25, 0.75, 0.45), smoothstep(0.5, 1.0, m));
    colour += Reflection * reflection * vec3(0.9, 0.95, 1.0);
    colour += Coating * coatingColour * (reflection + 0.25 * smoothstep(0.7, 1.0, m)) * 0.5;

    colour += Scratches * marks.y * 0.4 * vec3(0.95, 0.97, 1.0);
    colour += EdgeRefraction * ring * 0.15 * (colour + 0.1);
    return clamp(colour, 0.0, 1.0);
}

void main() {
    // Stencil pass: only pixels inside the visible pupil survive.
    if (PupilLimited > 0.5 && !insidePupil(gl_FragCoord.xy - ViewportSize * 0.5)) {
        discard;
    }
    vec3 colour;
    if (MaskDebug > 0.5) {
        // Flat colours: magenta for the optic area, green for the pupil image area.
        colour = LensReady > 0.5 ? vec3(0.0, 1.0, 0.4) : vec3(1.0, 0.0, 1.0);
    } else if (LensReady < 0.5) {
        colour = glass(texCoord0);
    } else if (OpticsEnabled < 0.5) {
        colour = texture(Sampler0, texCoord0).rgb;
    } else {
        colour = optics(texCoord0);
    }
    fragColor = vec4(colour, 1.0) * ColorModulator;
}
