/*
 * Receives a classified orientation with pitch, roll and elevation angles, and listening-state
 * changes.
 */
package orientation;

public interface OrientationCallback {
    void onOrientation(Orientation orientation, float pitchAngle,
                       float rollAngle, float elevationAngle);
    void onListeningChanged(boolean isListening);
}
