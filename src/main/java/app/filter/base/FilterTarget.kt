/*
 * Provides the base for a filter that is made of other filters and draws into a framebuffer it is
 * told about. Its onInit prepares bitmaps instead of compiling a program, so getProgram stays 0.
 * Size changes go to onResize, and destroy goes through onDestroy to release, which subclasses
 * fill in.
 */
package app.filter.base

/**
 * A filter made of other filters (a [app.filter.pipeline.FilterPipeline]) that draws its last
 * step into the framebuffer it is bound to. [init] prepares its filters and bitmaps; a new output
 * size reaches [onResize]; [destroy] releases it.
 */
abstract class FilterTarget : BaseFilter() {

    /**
     * 0 means the default surface until bindOutput sets another framebuffer.
     */
    private var outputFramebuffer = 0

    /** The framebuffer the last step draws into (0: the surface). */
    fun bindOutput(framebuffer: Int) {
        outputFramebuffer = framebuffer
    }

    fun currentFramebuffer(): Int = outputFramebuffer

    /**
     * Does not call super, so no program or shader locations are created for the target itself.
     */
    override fun onInit() {
        prepareBitmaps()
    }

    open fun prepareBitmaps() {}

    open fun onResize(width: Int, height: Int) {}

    override fun onSizeChanged(width: Int, height: Int) = onResize(width, height)

    /**
     * Empty here so that releaseBitmap and destroy free only what a subclass frees.
     */
    override fun release() {}

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base deletes program 0, so release is the only cleanup a target does.
        release()
    }
}
