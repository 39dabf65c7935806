package app.filter.effects

import android.graphics.PointF
import android.opengl.GLES20
import app.filter.base.BaseFilter
import glfilter.IntensityAdjustable

/**
 * # Vignette Filter
 *
 * ## Overview
 *
 * Applies a vignette effect that tints the edges of the image,
 * drawing focus to the center.
 *
 * ## Shader Technique
 *
 * The fragment shader uses the built-in GLSL 'distance' function:
 * 1. Calculates the distance from each pixel to the vignette center
 * 2. Uses smoothstep to create a gradual falloff between start and end
 * 3. Blends the original pixel color with the vignette color
 *    based on the calculated distance percentage
 * 4. Multiplies by intensity to allow adjustable effect strength
 *
 * ## Parameters
 *
 * All parameters are hardcoded in the filter and passed as uniforms:
 * - vignetteCenter: (0.5, 0.5) - center of the image
 * - vignetteColor: (30/255, 0, 0) - dark red vignette color
 * - vignetteStart: 0.35 - where the vignette begins
 * - vignetteEnd: 1.0 - where the vignette is fully applied
 *
 * The 'baseIntensity' parameter in the constructor defines
 * the initial vignette strength. At runtime, the value passed to
 * setIntensity acts as a multiplier of this value.
 * For example: baseIntensity 0.3 * runtime 0.5 = effective 0.15
 *
 * ## Intensity Control
 *
 * The IntensityAdjustable interface allows runtime intensity adjustment.
 * The constructor sets the base strength and setIntensity
 * applies a multiplier to control the effective strength.
 *
 * ## Base Class
 *
 * BaseFilter
 *
 * ## Implemented Interfaces
 *
 * - IntensityAdjustable for intensity scaling
 */
class VignetteFilter(
    /** Base intensity value. */
    private val baseIntensity: Float
) : BaseFilter(
    VERTEX_SHADER,
    FRAGMENT_SHADER
), IntensityAdjustable {

    companion object {

        private const val VERTEX_SHADER = "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}"

        /**
         * Fragment shader with vignette effect.
         *
         * The technique works by:
         * 1. Sampling the texture color (rgb)
         * 2. Computing distance from center with built-in distance()
         * 3. Converting distance to percentage using smoothstep
         * 4. Multiplying percentage by intensity
         * 5. Mixing original color with vignette color using the percentage
         */
        private const val FRAGMENT_SHADER = """uniform sampler2D inputImageTexture;
varying highp vec2 textureCoordinate;

uniform lowp vec2 vignetteCenter;
uniform lowp vec3 vignetteColor;
uniform highp float vignetteStart;
uniform highp float vignetteEnd;
uniform lowp float intensity;

void main()
{
    lowp vec3 rgb = texture2D(inputImageTexture, textureCoordinate).rgb;
    lowp float d = distance(textureCoordinate, vec2(vignetteCenter.x, vignetteCenter.y));
    lowp float percent = smoothstep(vignetteStart, vignetteEnd, d) * intensity;
    gl_FragColor = vec4(mix(rgb.x, vignetteColor.x, percent), mix(rgb.y, vignetteColor.y, percent), mix(rgb.z, vignetteColor.z, percent), 1.0);
}"""
    }

    private var intensityLocation = 0
    private var centerLocation = 0
    private var colorLocation = 0
    private var startLocation = 0
    private var endLocation = 0
    private val vignetteCenter = PointF(0.5f, 0.5f)
    /**
     * Red only, equal to 30/255.
     */
    private val vignetteColor = floatArrayOf(0.11764706f, 0.0f, 0.0f)
    /**
     * With the center at (0.5, 0.5), a corner is ≈ 0.707 away, so the end value of 1.0 is never
     * reached. At a corner smoothstep gives ≈ 0.57, and anything within 0.35 of the center is left
     * unchanged.
     */
    private val vignetteStart = 0.35f
    private val vignetteEnd = 1.0f

    /**
     * Sets the intensity as a multiple of the base intensity.
     *
     * @param percent The intensity multiplier
     */
    override fun setIntensity(percent: Float) {
        // A percent of 1 restores the base strength, and 0 leaves colors untouched. Results above
        // 1 make mix extrapolate past vignetteColor.
        setFloat(intensityLocation, baseIntensity * percent)
    }

    override fun onInit() {
        super.onInit()
        // Uniform locations are read after super.onInit, which builds the program they belong to.
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity")
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteCenter")
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteColor")
        startLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart")
        endLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd")
        // Same as setIntensity(1). The remaining uniforms are fixed and set only here.
        setFloat(intensityLocation, baseIntensity)
        setPoint(centerLocation, vignetteCenter)
        setFloatArray(colorLocation, vignetteColor)
        setFloat(startLocation, vignetteStart)
        setFloat(endLocation, vignetteEnd)
    }
}
