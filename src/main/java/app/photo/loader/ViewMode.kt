/*
 * Only two values, so a when over it can be exhaustive without an else branch.
 */
package app.photo.loader

/** The screen a photo view serves: the photo editor or the camera home. */
enum class ViewMode {
    PHOTO,
    HOME,
}
