/*
 * Cross-fades base and overlay RGB directly by mixturePercent, ignoring the overlay alpha, while
 * the output alpha stays the base alpha.
 */
package blendfilter

import app.filter.ImageFilter

/**
 * A mixturePercent of 0 shows only the base, 1 shows only the overlay colour, and 0.25 moves a
 * quarter of the way between them.
 */
class NormalBlendFilter(mixturePercent: Float) : ImageFilter(
    """
varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

uniform lowp float mixturePercent;

void main()
{
    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);
    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);
    
    gl_FragColor = vec4(mix(base.rgb, overlay.rgb, mixturePercent), base.a);
}
""",
    mixturePercent
) {
    companion object
}
