/*
 * Limits each base channel by a value derived from the overlay: overlays below 0.5 cap the base
 * and lighter ones floor it. The result is faded in by overlay alpha times mixturePercent.
 */
package blendfilter

import app.filter.ImageFilter

/**
 * Overlay 0.2 caps base 0.7 at 2*0.2=0.4, while overlay 0.9 raises base 0.3 to 2*0.4=0.8.
 */
class PinLightFilter(mixturePercent: Float) : ImageFilter(
    """
#define PINLIGHT(base, overlay) (overlay < 0.5) ? min(base, 2.0 * overlay) : max(base, 2.0 * (overlay - 0.5))

varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

uniform lowp float mixturePercent;

void main()
{
    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);
    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);
    
    gl_FragColor = vec4(mix(base.rgb, vec3(PINLIGHT(base.r, overlay.r), PINLIGHT(base.g, overlay.g), PINLIGHT(base.b, overlay.b)), overlay.a * mixturePercent), base.a);
}
""",
    mixturePercent
) {
    companion object
}
