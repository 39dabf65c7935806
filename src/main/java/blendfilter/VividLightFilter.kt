/*
 * Applies a vivid-light blend per RGB channel: overlays below 0.5 burn the base and those above
 * dodge it, with results clamped to 0..1. The result is faded in by overlay alpha times
 * mixturePercent.
 */
package blendfilter

import app.filter.ImageFilter

/**
 * An overlay of exactly 0 or 1 returns the overlay itself, avoiding division by zero; base 0.6
 * with overlay 0.25 gives max(1-0.4/0.5,0)=0.2.
 */
class VividLightFilter(mixturePercent: Float) : ImageFilter(
    """
#define VIVIDLIGHT(base, overlay) (overlay <= 0.0 || overlay >= 1.0) ? overlay : (overlay < 0.5 ? max(1.0 - (1.0 - base) / (2.0 * overlay), 0.0) : min(base / (2.0 * (1.0 - overlay)), 1.0))

varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

uniform lowp float mixturePercent;

void main()
{
    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);
    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);
    
    gl_FragColor = vec4(mix(base.rgb, vec3(VIVIDLIGHT(base.r, overlay.r), VIVIDLIGHT(base.g, overlay.g), VIVIDLIGHT(base.b, overlay.b)), overlay.a * mixturePercent), base.a);
}
""",
    mixturePercent
) {
    companion object
}
