#version 150

// Composites the gun layer (drawn into its own target, cleared to transparent black) over the
// current framebuffer with a small focus blur. Blending is enabled by the caller.

uniform sampler2D Sampler0;

uniform vec4 ColorModulator;
// Offset between blur taps in uv units; (0, 0) keeps the layer sharp.
uniform vec2 GunBlurStep;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    // The gun was blended onto transparent black, so its colour is already multiplied by alpha.
    // Taps are averaged in that form and divided by alpha afterwards, which keeps the blurred
    // silhouette from picking up a dark fringe.
    vec4 sum = vec4(0.0);
    float weights = 0.0;
    if (GunBlurStep.x == 0.0 && GunBlurStep.y == 0.0) {
        sum = texture(Sampler0, texCoord0);
        weights = 1.0;
    } else {
        // 5x5 binomial kernel (1 4 6 4 1) with taps GunBlurStep apart.
        for (int y = -2; y <= 2; y++) {
            for (int x = -2; x <= 2; x++) {
                float wx = x == 0 ? 6.0 : (abs(x) == 1 ? 4.0 : 1.0);
                float wy = y == 0 ? 6.0 : (abs(y) == 1 ? 4.0 : 1.0);
                float w = wx * wy;
                sum += texture(Sampler0, texCoord0 + vec2(float(x), float(y)) * GunBlurStep) * w;
                weights += w;
            }
        }
    }
    vec4 average = sum / weights;
    if (average.a <= 0.0001) {
        discard;
    }
    fragColor = vec4(clamp(average.rgb / average.a, 0.0, 1.0), average.a) * ColorModulator;
}
