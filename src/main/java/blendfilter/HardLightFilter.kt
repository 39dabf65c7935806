/*
 * Applies a hard-light blend per RGB channel, choosing multiply or screen by the overlay value. It
 * then fades toward the result by overlay alpha times mixturePercent, keeping the base alpha.
 */
package blendfilter

import app.filter.ImageFilter

/**
 * Overlay 0.25 on base 0.6 multiplies to 2*0.6*0.25=0.3, while overlay 0.75 on the same base
 * screens to 1-2*0.4*0.25=0.8.
 */
class HardLightFilter(mixturePercent: Float): ImageFilter(
    """
#define HARDLIGHT(base, overlay) overlay < 0.5 ? (2.0 * base * overlay) : (1.0 - 2.0 * (1.0 - base) * (1.0 - overlay))

varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

uniform lowp float mixturePercent;

void main()
{
    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);
    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);
    
    gl_FragColor = vec4(mix(base.rgb, vec3(HARDLIGHT(base.r, overlay.r), HARDLIGHT(base.g, overlay.g), HARDLIGHT(base.b, overlay.b)), overlay.a * mixturePercent), base.a);
}
""",
    mixturePercent
) {
    companion object
}
