package app.filter.operation

import app.filter.ImageFilter

/**
 * Maps each colour through a 512x512 lookup table (8x8 tiles of 64x64, blue picks the tile),
 * weighted by the mix level.
 */
class LookupOperation : ImageFilter(
    """varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

uniform lowp float mixturePercent;

void main()
{
    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    highp float blue = color.b * 63.0;
    highp vec2 tile1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));
    highp vec2 tile2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));
    highp vec2 inTile = 0.5 / 512.0 + (63.0 / 512.0) * color.rg;
    highp vec4 new1 = texture2D(inputImageTexture2, tile1 * 0.125 + inTile);
    highp vec4 new2 = texture2D(inputImageTexture2, tile2 * 0.125 + inTile);
    lowp vec4 mapped = mix(new1, new2, fract(blue));
    gl_FragColor = mix(color, vec4(mapped.rgb, color.a), mixturePercent);
}""",
    1f
)
