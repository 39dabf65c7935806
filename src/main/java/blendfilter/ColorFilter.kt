package blendfilter

import app.filter.ImageFilter

/**
 * Color blend: the overlay's hue and saturation with the base's luminosity, weighted by the
 * overlay's alpha and mixturePercent.
 */
class ColorFilter(mixturePercent: Float) : ImageFilter(
    """
varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

uniform lowp float mixturePercent;
${HueFilter.BLEND_HELPERS}
void main()
{
    highp vec4 base = texture2D(inputImageTexture, textureCoordinate);
    highp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);
    gl_FragColor = vec4(mix(base.rgb, setLum(overlay.rgb, lum(base.rgb)), overlay.a * mixturePercent), base.a);
}
""",
    mixturePercent
)
