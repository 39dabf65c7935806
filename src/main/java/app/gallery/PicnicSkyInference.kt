/*
 * Pairs an optional source image with a probability score.
 */
package app.gallery

data class PicnicSkyInference(
    val sourceImage: ImageContent?,
    val probability: Float,
) {
    companion object
}
