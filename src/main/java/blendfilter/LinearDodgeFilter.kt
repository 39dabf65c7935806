/*
 * Brightens the base texture by adding the overlay's RGB, clamped at 1.0. It fades toward that sum
 * by overlay alpha times mixturePercent, and the base alpha passes through.
 */
package blendfilter

import app.filter.ImageFilter

/**
 * Base 0.7 plus overlay 0.5 clamps to 1.0; a fully transparent overlay pixel leaves the base
 * unchanged.
 */
class LinearDodgeFilter(mixturePercent: Float) : ImageFilter(
    """#define LINEARDODGE(base, overlay) min(base + overlay, 1.0)

varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

uniform lowp float mixturePercent;

void main()
{
    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);
    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);
    
    gl_FragColor = vec4(mix(base.rgb, vec3(LINEARDODGE(base.r, overlay.r), LINEARDODGE(base.g, overlay.g), LINEARDODGE(base.b, overlay.b)), overlay.a * mixturePercent), base.a);
}
""",
    mixturePercent
) {
    companion object
}
