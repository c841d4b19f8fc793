#version 150

uniform float EffectTime;
uniform float Progress;
uniform float Mode;
uniform vec3 CameraPosition;
uniform vec3 Center;

in vec4 vertexColor;

out vec4 fragColor;

// Pass-through: the vertex colour, faded in with the domain's progress.
void main() {
    fragColor = vec4(vertexColor.rgb, vertexColor.a * Progress);
}
