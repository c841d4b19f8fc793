#version 150

uniform sampler2D SceneColor;
uniform sampler2D SceneDepth;
uniform ivec2 Viewport;
uniform int EffectKind;
uniform float EffectTime;
uniform float EffectSeed;
uniform float LifeProgress;
uniform vec3 WaveColor;

in vec2 texCoord;

out vec4 fragColor;

// Pass-through: the scene behind the quad, tinted by the wave colour.
void main() {
    vec3 scene = texture(SceneColor, gl_FragCoord.xy / vec2(Viewport)).rgb;
    fragColor = vec4(mix(scene, WaveColor, 0.5), 1.0 - LifeProgress);
}
