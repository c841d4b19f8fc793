#version 150

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform int Material;

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

// Pass-through: the entity texture times the vertex colour.
void main() {
    fragColor = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
}
