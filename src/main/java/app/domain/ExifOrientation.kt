/*
 * Converts a rotation in degrees to the matching EXIF orientation constant. The angle is first
 * folded into 0..359, so -90 and 270 both give ROTATE_270 and 450 gives ROTATE_90. Any angle that
 * is not a right angle, such as 45, gives NORMAL.
 */
package app.domain

import android.media.ExifInterface

/** The media store keeps rotation in degrees; the sky model takes an EXIF orientation. */
internal fun exifOrientation(degrees: Int): Int =
    when ((degrees % 360 + 360) % 360) {
        90 -> ExifInterface.ORIENTATION_ROTATE_90
        180 -> ExifInterface.ORIENTATION_ROTATE_180
        270 -> ExifInterface.ORIENTATION_ROTATE_270
        else -> ExifInterface.ORIENTATION_NORMAL
    }
