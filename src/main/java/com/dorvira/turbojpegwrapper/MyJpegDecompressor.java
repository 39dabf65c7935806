/*
 * Wraps a native JPEG decompressor handle and turns a JPEG byte array into an Android Bitmap.
 * decodeBitmap reads the header into the instance's width and height and picks an output size from
 * the library's scaling factors. It then decompresses into a byte array sized for the pixel format
 * and copies that into a Bitmap. computeScaledSize reads the stored header size, so it works only
 * after header has run; release frees the native handle.
 */
package com.dorvira.turbojpegwrapper;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import java.nio.ByteBuffer;

public class MyJpegDecompressor {
    private static final String logTag = "MyJpegDecompressor";

    static {
        NativeLibraryLoader.load();
    }


    private native long init();

    private native int header(long handle, byte[] imgBuf, int imgBufSize);

    private native void decompres(long handle, byte[] imgBuf, int imgBufSize, byte[] output, int width, int height,
                                 int bytesPerPixel, int colors, int pitch, int pixelFormat);

    private native void destroy(long handle);

    private long handle;
    private int width, height;

    // Pixel format codes: 1 = RGBA8888, 2 = RGB565
    private final int pixelFormat = 2;

    public MyJpegDecompressor() {
        handle = init();
    }

    /**
     * Sizes the buffer as width*height*bytesPerPixel; for example, RGB565 at 100x50 gives 10000
     * bytes. Any code other than 1 or 2 throws.
     */
    private byte[] allocatePixelBuffer(int pixelFormat, int width, int height) {
        final int bytesPerPixel;
        switch (pixelFormat) {
            case 1: {
                bytesPerPixel = 4;
            }
            break;
            case 2: {
                bytesPerPixel = 2;
            }
            break;
            default: {
                throw new IllegalArgumentException("RGBA8888 or RGB565");
            }
        }
        return new byte[width * height * (bytesPerPixel)];
    }

    private Bitmap.Config toBitmapConfig(int pixelFormat) {
        switch(pixelFormat) {
            case 1: return Bitmap.Config.ARGB_8888;
            case 2: return Bitmap.Config.RGB_565;
            default: throw new IllegalArgumentException("RGBA8888 or RGB565");
        }
    }


    /**
     * A desired dimension of zero means keep the header's size. The loop walks down from the end
     * of the factor array and stops at the first factor whose scaled width or height reaches the
     * target. Index 0 is never tried, so if nothing matches, the index 1 sizes remain, and a
     * one-entry array returns the unscaled size.
     */
    private Point computeScaledSize(int desiredWidth, int desiredHeight) throws Exception {
        if (width < 1 || height < 1)
            throw new Exception("No JPEG image is associated with this instance");

        if (desiredWidth < 0 || desiredHeight < 0)
            throw new Exception("Invalid argument in getScaledWidth()");

        TJScalingFactor[] scalingFactors = TJ.getScalingFactors();

        int destWidth = desiredWidth == 0 ? width : desiredWidth;
        int destHeight = desiredHeight == 0 ? height : desiredHeight;
        int scaledWidth = width;
        int scaledHeight = height;

        // Walk from the last scaling factor and stop at the first size reaching the requested one
        for (int i = scalingFactors.length - 1; i > 0; i--) {
            scaledWidth = scalingFactors[i].scaleDimension(width);
            scaledHeight = scalingFactors[i].scaleDimension(height);
            // Either side reaching its target is enough, so the other side can fall short of what
            // was asked.
            if (scaledWidth >= destWidth || scaledHeight >= destHeight)
                break;
        }

        return new Point(scaledWidth, scaledHeight);
    }

    void release() {
        destroy(handle);
    }

    Bitmap decodeBitmap(byte[] buf, int bufSize, int pixelFormat, int width, int height) {
        // Header packs the width in the upper 16 bits and the height in the lower bits
        int headerInfo =  header(handle, buf, bufSize);
        // For example, 0x01E00280 gives width 480 and height 640; the mask keeps only the low 15
        // bits for the height.
        this.width = headerInfo>>16;
        this.height =  headerInfo&0x7FFF;

        int finalWidth; int finalHeight;
        // A negative width or height requests the header size for both.
        if(width < 0 || height < 0) {
            width = this.width; height = this.height;
        }
        try {
            Point point = computeScaledSize(width, height);
            finalWidth = point.x; finalHeight = point.y;
        }catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }

        byte[] b = allocatePixelBuffer(pixelFormat, finalWidth, finalHeight);
        decompres(handle, buf, bufSize, b, finalWidth, finalHeight, 0, 2, 0, pixelFormat);

        Bitmap bitmap = Bitmap.createBitmap(finalWidth, finalHeight, toBitmapConfig(pixelFormat));
        // copyPixelsFromBuffer needs at least the bitmap's byte count, and allocatePixelBuffer's
        // size matches this for both formats.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(b));
        bitmap.setHasAlpha(false);

        if (DebugFlags.enabled) {
            Log.d(logTag, "BitmapInformation : config - " + bitmap.getConfig() + "\tresult - " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + "\torigin - " + this.width + "x" + this.height + "\trequested - " + width + "x" + height);
        }

        return bitmap;
    }


}
