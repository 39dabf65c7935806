/*
 * Base for picture callbacks: it only writes a verbose log of the JPEG size, so the subclasses
 * handle the data themselves.
 */
package app.picture;

import android.hardware.Camera;

import app.capture.CapturePictureCallback;
import app.util.Logger2;

/**
 * The JPEG callback that subclasses extend; it logs each picture before the subclass handles it.
 */
public abstract class BasePictureCallback implements CapturePictureCallback {
    private static final String TAG = "BasePictureCallback";

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Runs only when an override calls super; null data logs as 0 bytes.
        Logger2.verbose(TAG, "onPictureTaken: " + (data == null ? 0 : data.length) + " bytes");
    }
}
