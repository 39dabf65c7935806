/*
 * Converts a degree count into a Rotation constant.
 */
package app.util;

import android.util.SparseIntArray;

import app.gl.texture.Rotation;

public abstract class RotationUtils {
    private static final SparseIntArray rotationDegrees = new SparseIntArray();

    static {
        rotationDegrees.append(0, 90);
        rotationDegrees.append(1, 0);
        rotationDegrees.append(2, 270);
        rotationDegrees.append(3, 180);
    }

    /**
     * 90, 180 and 270 map to their matching constants; every other value, including 0 and -90,
     * maps to NORMAL.
     */
    public static Rotation toRotation(int degrees) {
        if (degrees == 90) {
            return Rotation.ROTATION_90;
        }
        if (degrees != 180) {
            return degrees != 270 ? Rotation.NORMAL : Rotation.ROTATION_270;
        }
        return Rotation.ROTATION_180;
    }
}
