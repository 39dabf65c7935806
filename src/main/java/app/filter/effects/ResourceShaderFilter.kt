package app.filter.effects

import app.util.Logger2
import app.filter.base.BaseFilter
import com.dorvira.picnic.App
import com.dorvira.picnic.R

/**
 * # Resource Shader Filter
 *
 * ## Overview
 *
 * A filter that loads the fragment shader from Android string resources.
 * The fragment shader source is passed at construction time
 * (from a resource ID).
 *
 * ## Error Handling
 *
 * Wraps runPendingOnDrawTasks() in a try/catch block to prevent
 * crashes if a pending task fails.
 *
 * ## Base Class
 *
 * BaseFilter
 */
class ResourceShaderFilter : BaseFilter(
    VERTEX_SHADER,
    App.getString(R.string.no_filter_fragment_shader)
) {

    companion object {
        private val TAG = ResourceShaderFilter::class.java.simpleName

        /**
         * Passes the vertex position through unchanged and forwards only the xy of the texture
         * coordinate to the fragment shader.
         */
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
    }

    /**
     * Runs pending onDraw tasks with error protection.
     * Wraps the parent implementation in a try/catch block
     * and logs any exception instead of rethrowing it.
     */
    override fun runPendingOnDrawTasks() {
        // Only Exception is caught, so an Error thrown by a task still propagates. Any other
        // failure is logged at debug level with its message only, and the draw goes on.
        try {
            super.runPendingOnDrawTasks()
        } catch (e: Exception) {
            Logger2.debug(TAG, "runPendingOnDrawTasks: " + e.message)
        }
    }
}
