/*
 * Fragment shader for the hue blend; its companion holds helper functions that ColorFilter also
 * splices into its shader. mix with overlay.a * mixturePercent keeps the base at weight 0 and
 * gives the full blend at 1, and the output alpha is always the base's.
 */
package blendfilter

import app.filter.ImageFilter

/**
 * Hue blend: the overlay's hue with the base's saturation and luminosity, weighted by the
 * overlay's alpha and mixturePercent.
 */
class HueFilter(mixturePercent: Float) : ImageFilter(
    """
varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

uniform lowp float mixturePercent;
$BLEND_HELPERS
void main()
{
    highp vec4 base = texture2D(inputImageTexture, textureCoordinate);
    highp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);
    highp vec3 blended = setLum(setSat(overlay.rgb, sat(base.rgb)), lum(base.rgb));
    gl_FragColor = vec4(mix(base.rgb, blended, overlay.a * mixturePercent), base.a);
}
""",
    mixturePercent
) {
    /**
     * The lum weights sum to 1. setSat stretches a color to span s from 0, e.g. (0.2,0.5,0.8) with
     * s 0.3 becomes (0,0.15,0.3), and a gray turns black. clipColor pulls the channels back into
     * 0..1 around lum.
     */
    companion object {
        /** The luminosity and saturation helpers of the non-separable blend modes. */
        const val BLEND_HELPERS = """
highp float lum(highp vec3 c) { return dot(c, vec3(0.3, 0.59, 0.11)); }

highp vec3 clipColor(highp vec3 c) {
    highp float l = lum(c);
    highp float n = min(min(c.r, c.g), c.b);
    highp float x = max(max(c.r, c.g), c.b);
    if (n < 0.0) c = l + ((c - l) * l) / (l - n);
    if (x > 1.0) c = l + ((c - l) * (1.0 - l)) / (x - l);
    return c;
}

highp vec3 setLum(highp vec3 c, highp float l) { return clipColor(c + (l - lum(c))); }

highp float sat(highp vec3 c) { return max(max(c.r, c.g), c.b) - min(min(c.r, c.g), c.b); }

highp vec3 setSat(highp vec3 c, highp float s) {
    highp float n = min(min(c.r, c.g), c.b);
    highp float x = max(max(c.r, c.g), c.b);
    return x > n ? (c - n) * s / (x - n) : vec3(0.0);
}
"""
    }
}
