package app.filter.operation

import app.filter.ImageFilter

/**
 * Lays the sky over the image with a screen blend, weighted by the sky's alpha and the mix level
 * (the filter's sky mix).
 */
class MergeOperation : ImageFilter(
    """varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

uniform lowp float mixturePercent;

void main()
{
    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);
    mediump vec4 sky = texture2D(inputImageTexture2, textureCoordinate2);
    mediump vec3 screen = 1.0 - (1.0 - base.rgb) * (1.0 - sky.rgb);
    gl_FragColor = vec4(mix(base.rgb, screen, sky.a * mixturePercent), base.a);
}""",
    1f
)
