/*
 * Wraps a native JPEG compressor handle. The static block loads the native library, and the
 * constructor gets a handle. compressBitmap encodes into a newly sized buffer and records the
 * native result for getCompressedSize, and release passes the handle to destroy.
 */
package com.dorvira.turbojpegwrapper;

import android.graphics.Bitmap;

public class MyJpegCompressor {

    static {
        NativeLibraryLoader.load();
    }

    private native long init();

    protected native int compress(long handle, Bitmap src, byte[] imgBuf, int jpegSubsamp, int jpegQual, int flags);

    protected native void destroy(long handle);

    long handle;
    int compressedSize;


    MyJpegCompressor(){
        handle = init();
    }

    private int computeBufferSize(int width, int height, int jpegSubsamp) {
        try {
            return TJ.bufSize(width, height, jpegSubsamp);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    void release() {
        destroy(handle);
    }

    int getCompressedSize(){
        return compressedSize;
    }

    byte[] compressBitmap(Bitmap bitmap, int jpegQual, int jpegSubsamp, int divide){
        // Output buffer is the worst-case JPEG size reduced by the given divisor
        int bufSize = computeBufferSize(bitmap.getWidth(), bitmap.getHeight(), jpegSubsamp);
        // Shrinks the worst-case size by the divisor; for example, 400000 with divide 4 gives
        // 100000 bytes, and a divide of zero throws ArithmeticException.
        byte[] buf = new byte[bufSize/divide];
        // The native return value is stored so that callers can read it later through
        // getCompressedSize.
        compressedSize = compress(handle, bitmap, buf, jpegSubsamp, jpegQual, 0);
        return buf;
    }

}
