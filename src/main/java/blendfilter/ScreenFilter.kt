/*
 * Brightens the base by screening it with the overlay, 1-(1-base)(1-overlay) per channel. It fades
 * toward that value by overlay alpha times mixturePercent, with the base alpha kept.
 */
package blendfilter

import app.filter.ImageFilter

/**
 * Base 0.5 with overlay 0.5 gives 1-0.25=0.75; a black overlay leaves the base as it is.
 */
class ScreenFilter(mixturePercent: Float) : ImageFilter(
    """
#define SCREEN(base, overlay) 1.0 - (1.0 - base) * (1.0 - overlay)

varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

uniform lowp float mixturePercent;

void main()
{
    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);
    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);
    
    gl_FragColor = vec4(mix(base.rgb, vec3(SCREEN(base.r, overlay.r), SCREEN(base.g, overlay.g), SCREEN(base.b, overlay.b)), overlay.a * mixturePercent), base.a);
}
""",
    mixturePercent
) {
    companion object
}
