/*
 * Two ways to get the same score: one takes a decoded bitmap, the other a file path, and both take
 * the orientation.
 */
package app.model

import android.graphics.Bitmap

/**
 * The sky model: the probability that an image shows sky. orientation is an ExifInterface
 * orientation; the image is turned upright before it is scored.
 */
interface SkyModelLoader {
    fun classify(bitmap: Bitmap, orientation: Int): Float

    fun classifyFile(imagePath: String, orientation: Int): Float
}
