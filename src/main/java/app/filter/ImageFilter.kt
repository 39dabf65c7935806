/*
 * Builds a two-input filter whose strength is a single shader uniform. The constructor's weight is
 * the base, and setMixLevel multiplies it by a level. The result is queued to the program on the
 * next draw, so the value can be set from any thread. Subclasses supply only the fragment shader
 * and the base weight.
 */
package app.filter

import android.opengl.GLES20
import app.filter.abstracts.MixFilter
import app.filter.base.MixOperation

/**
 * A two-input filter whose fragment shader weights the second input by `mixturePercent`. The
 * constructor's [mix] is the base weight; [setMixLevel] scales it (the filter's image or sky mix).
 */
open class ImageFilter(fragmentShader: String, private val mix: Float) :
    MixOperation(TWO_INPUT_VERTEX_SHADER, fragmentShader), MixFilter {

    private var mixLocation = 0

    /** The weight the shader receives. */
    var mixturePercent: Float = mix
        private set

    override fun setMixLevel(level: Float) {
        // The level always scales the constructor's base, not the last value, so calls never
        // compound; for example, base 0.8 and level 0.5 give 0.4.
        mixturePercent = mix * level
        setFloat(mixLocation, mixturePercent)
    }

    override fun onInit() {
        super.onInit()
        // The name must match the uniform declared in the fragment shader.
        mixLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent")
    }

    override fun onInitialized() {
        super.onInitialized()
        // The weight stored before init is queued again once the program exists, so the first draw
        // already uses it.
        setFloat(mixLocation, mixturePercent)
    }
}
