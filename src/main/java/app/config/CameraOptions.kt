package app.config

/** Camera limits. */
object CameraOptions {
    /** The largest picture side in pixels; 0 leaves only CameraPreview's own cap. */
    @JvmField
    var maxPictureSize = 0
}
