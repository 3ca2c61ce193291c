attribute vec3 a_position;
attribute vec2 a_texCoord0;
attribute float a_shade;
uniform mat4 u_projViewTrans;
uniform vec4 u_cameraPosition;
uniform float u_playerRadius;
varying vec2 v_texCoord0;
varying float v_shade;
varying float v_fog;

void main() {
    v_texCoord0 = a_texCoord0;
    v_shade = a_shade;
    // fog over the last quarter of the render radius, counted in regions of 512 units
    float fogEnd = max(u_playerRadius, 1.0) * 512.0;
    v_fog = clamp((distance(a_position.xz, u_cameraPosition.xz) - 0.75 * fogEnd) / (0.25 * fogEnd), 0.0, 1.0);
    gl_Position = u_projViewTrans * vec4(a_position, 1.0);
}
