/*
 * Applies a soft-light blend per RGB channel, using a quadratic term for overlays below 0.5 and a
 * square-root term otherwise. It then fades toward the result by overlay alpha times
 * mixturePercent.
 */
package blendfilter

import app.filter.ImageFilter

/**
 * Base 0.25 with overlay 0.25 gives 0.125+0.0625*0.5=0.15625, while an overlay of exactly 0.5
 * returns the base unchanged.
 */
class SoftLightFilter(mixturePercent: Float) : ImageFilter(
    """
#define SOFTLIGHT(base, overlay) (overlay < 0.5) ? 2.0 * base * overlay + base * base * (1.0 - 2.0 * overlay) : sqrt(base) * (2.0 * overlay - 1.0) + 2.0 * base * (1.0 - overlay)

varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

uniform lowp float mixturePercent;

void main()
{
    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);
    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);
    
    gl_FragColor = vec4(mix(base.rgb, vec3(SOFTLIGHT(base.r, overlay.r), SOFTLIGHT(base.g, overlay.g), SOFTLIGHT(base.b, overlay.b)), overlay.a * mixturePercent), base.a);
}
""",
    mixturePercent
) {
    companion object
}
