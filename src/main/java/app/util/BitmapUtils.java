/*
 * Crops a bitmap to a centred region of the requested size.
 */
package app.util;

import android.graphics.Bitmap;

public abstract class BitmapUtils {
    public static Bitmap centerCrop(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth < width && bitmapHeight < height) {
            return bitmap;
        }
        // Offsets centre the crop and sizes are clamped to the bitmap: 400x300 to 200x200 starts
        // at (100,50); 100x300 to 200x200 gives a 100x200 crop from (0,50).
        return Bitmap.createBitmap(bitmap, bitmapWidth > width ? (bitmapWidth - width) / 2 : 0, bitmapHeight > height ? (bitmapHeight - height) / 2 : 0, width > bitmapWidth ? bitmapWidth : width, height > bitmapHeight ? bitmapHeight : height);
    }
}
