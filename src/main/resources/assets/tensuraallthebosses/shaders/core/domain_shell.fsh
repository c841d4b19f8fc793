#version 150

uniform vec3 Center;
uniform float EffectTime;
uniform float Progress;

in vec4 vertexColor;

out vec4 fragColor;

// Pass-through: the vertex colour, faded in with the shell's growth.
void main() {
    fragColor = vec4(vertexColor.rgb, vertexColor.a * Progress);
}
