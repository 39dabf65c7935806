/*
 * Darkens the base by multiplying each RGB channel with the overlay's. It fades toward the product
 * by overlay alpha times mixturePercent.
 */
package blendfilter

import app.filter.ImageFilter

/**
 * Base 0.8 times overlay 0.5 gives 0.4; white overlay channels leave the base unchanged.
 */
class MultiplyFilter(mixturePercent: Float) : ImageFilter(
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
    
    gl_FragColor = vec4(mix(base.rgb, vec3(base.r * overlay.r, base.g * overlay.g, base.b * overlay.b), overlay.a * mixturePercent), base.a);
}
""",
    mixturePercent
) {
    companion object
}
