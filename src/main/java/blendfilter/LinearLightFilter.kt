/*
 * Shifts each base channel by twice the overlay minus one, clamped to 0..1. It then fades toward
 * that value by overlay alpha times mixturePercent, with the base alpha kept.
 */
package blendfilter

import app.filter.ImageFilter

/**
 * Overlays below 0.5 darken and clamp at 0, so base 0.3 with overlay 0.2 gives max(-0.3,0)=0;
 * overlay 0.8 on the same base gives min(0.9,1)=0.9.
 */
class LinearLightFilter(mixturePercent: Float) : ImageFilter(
    """
#define LINEARLIGHT(base, overlay) (overlay < 0.5) ? max(base + 2.0 * overlay - 1.0, 0.0) : min(base + 2.0 * overlay - 1.0, 1.0)

varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

uniform lowp float mixturePercent;

void main()
{
    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);
    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);
    
    gl_FragColor = vec4(mix(base.rgb, vec3(LINEARLIGHT(base.r, overlay.r), LINEARLIGHT(base.g, overlay.g), LINEARLIGHT(base.b, overlay.b)), overlay.a * mixturePercent), base.a);
}
""",
    mixturePercent
) {
    companion object
}
