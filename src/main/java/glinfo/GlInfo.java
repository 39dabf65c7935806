/*
 * Reads GL limits through the GL10 handed to a renderer callback and keeps the maximum texture
 * size in a static field. load must run on the thread where that GL context is current. Otherwise
 * the queries do not reach that context.
 */
package glinfo;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import app.util.Logger2;

/**
 * The GL implementation the preview draws with, read once its surface exists.
 */
public final class GlInfo {
    private static final String TAG = "GlInfo";
    private static int maxTextureSize;

    private GlInfo() {}

    public static void load(GL10 gl) {
        // glGetIntegerv writes into an array, so a one-element array receives the single value.
        int[] size = new int[1];
        gl.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
        maxTextureSize = size[0];
        Logger2.verbose(TAG, "load: " + gl.glGetString(GLES20.GL_RENDERER) + ", max texture " + maxTextureSize);
    }
}
