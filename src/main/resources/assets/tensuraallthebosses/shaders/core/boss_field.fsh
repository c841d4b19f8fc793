#version 150

uniform sampler2D SceneColor;
uniform sampler2D SceneDepth;
uniform ivec2 Viewport;
uniform int Shape;
uniform int Material;
uniform int Style;
uniform float EffectTime;
uniform float Progress;
uniform float Power;
uniform float Seed;
uniform vec3 Tint;
uniform vec3 Center;
uniform vec2 Extent;

in vec2 texCoord;

out vec4 fragColor;

// Pass-through: the scene behind the quad, tinted by the field colour.
void main() {
    vec3 scene = texture(SceneColor, gl_FragCoord.xy / vec2(Viewport)).rgb;
    fragColor = vec4(mix(scene, Tint, 0.5), clamp(Progress, 0.0, 1.0));
}
