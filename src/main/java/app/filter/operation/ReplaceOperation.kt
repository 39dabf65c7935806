package app.filter.operation

import app.filter.ImageFilter

/**
 * Replaces the parts of the image that look like sky (bright and leaning to blue) with the new
 * sky, weighted by the mix level (the filter's sky mix).
 */
class ReplaceOperation : ImageFilter(
    """varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

uniform lowp float mixturePercent;

void main()
{
    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);
    mediump vec4 sky = texture2D(inputImageTexture2, textureCoordinate2);
    mediump float luminance = dot(base.rgb, vec3(0.299, 0.587, 0.114));
    mediump float skyness = smoothstep(0.0, 0.2, base.b - max(base.r, base.g) * 0.9) * smoothstep(0.3, 0.6, luminance);
    gl_FragColor = vec4(mix(base.rgb, sky.rgb, skyness * mixturePercent), base.a);
}""",
    1f
)
