/*
 * Contract for a sensor source reporting to an OrientationCallback once started.
 */
package orientation;

public interface SensorTracker {
    boolean isListening();
    void stop();
    void start(OrientationCallback callback);
    boolean isSupported();
}
