/*
 * Applies an overlay blend per RGB channel, picking multiply or screen by the base value. It then
 * fades toward the result by overlay alpha times mixturePercent, keeping the base alpha.
 */
package blendfilter

import app.filter.ImageFilter

/**
 * Unlike the hard-light filter, the branch tests the base rather than the overlay: base 0.25 with
 * overlay 0.6 gives 2*0.25*0.6=0.3.
 */
class OverlayFilter(mixturePercent: Float): ImageFilter(
    """
#define OVERLAY(base, overlay) base < 0.5 ? (2.0 * base * overlay) : (1.0 - 2.0 * (1.0 - base) * (1.0 - overlay))

varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

uniform lowp float mixturePercent;

void main()
{
    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);
    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);
    
    gl_FragColor = vec4(mix(base.rgb, vec3(OVERLAY(base.r, overlay.r), OVERLAY(base.g, overlay.g), OVERLAY(base.b, overlay.b)), overlay.a * mixturePercent), base.a);
}
""",
    mixturePercent
) {
    companion object
}
