/*
 * Darkens a base texture channel by channel with a color-burn formula against a second texture. It
 * then fades from the base toward that result by overlay alpha times mixturePercent, and keeps the
 * base alpha.
 */
package blendfilter

import app.filter.ImageFilter

/**
 * Base 0.5 with overlay 0.8 burns to 1-0.5/0.8=0.375; an overlay of exactly 0 skips the division
 * and yields 0.
 */
class ColorBurnFilter(mixturePercent: Float) : ImageFilter(
    """
    #define COLORBURN(base, overlay) (overlay == 0.0) ? overlay : max((1.0-((1.0-base)/overlay)), 0.0)
    varying highp vec2 textureCoordinate;
    varying highp vec2 textureCoordinate2;
    
    uniform sampler2D inputImageTexture;
    uniform sampler2D inputImageTexture2;
    
    uniform highp float mixturePercent;
    
    void main() {
      mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);
      mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);
    
      gl_FragColor = vec4(mix(base.rgb, vec3(COLORBURN(base.r, overlay.r), COLORBURN(base.g, overlay.g), COLORBURN(base.b, overlay.b)), overlay.a * mixturePercent), base.a);
    }
""",
    mixturePercent
) {
    companion object
}
