/*
 * One set shared by the whole process; callers add and remove names themselves.
 */
package transition

/** The transition names of the grid cells that are bound now. */
object VisibleThumbnails {
    val ids = mutableSetOf<String>()
}
