/*
 * An empty shutter callback; handing a non-null one to takePicture is what plays the sound, and
 * onShutter itself does nothing.
 */
package app.capture;

import android.hardware.Camera;

/**
 * Passed to Camera.takePicture when the shutter sound is on: a shutter callback is what makes the
 * camera play its sound at the moment of capture. Nothing else happens then.
 */
public class CaptureShutterCallback implements Camera.ShutterCallback {
    @Override
    public void onShutter() {
    }
}
