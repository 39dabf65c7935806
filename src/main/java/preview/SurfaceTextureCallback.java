/*
 * Two notifications from the GL thread: the SurfaceTexture once created, then each size as width
 * and height with the texture.
 */
package preview;

import android.graphics.SurfaceTexture;

/**
 * What CameraRenderer tells its view from the GL thread: the camera texture was made, and the
 * surface got its size.
 */
public interface SurfaceTextureCallback {
    void onSurfaceTextureCreated(SurfaceTexture surface);

    void onSurfaceTextureChanged(int width, int height, SurfaceTexture surface);
}
