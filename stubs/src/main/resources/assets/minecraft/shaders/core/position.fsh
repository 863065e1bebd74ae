#version 150
// Stand-in for Minecraft's position core shader (host: Minecraft).

uniform vec4 ColorModulator;

out vec4 fragColor;

void main() {
    fragColor = ColorModulator;
}
