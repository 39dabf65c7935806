/*
 * Adapts an OrientationSensor built from an activity to the SensorTracker interface by forwarding
 * each call unchanged. start hands the callback to the sensor and stop ends it. isListening and
 * isSupported report the sensor's own state.
 */
package orientation;

import android.app.Activity;

/**
 * The tracker of an orientation manager made for an activity: an OrientationSensor whose readings
 * are remapped to that activity's display rotation.
 */
class ActivityOrientationSensor implements SensorTracker {
    private final OrientationSensor sensor;

    ActivityOrientationSensor(Activity activity) {
        // One sensor is created per tracker and kept for the tracker's whole life.
        sensor = new OrientationSensor(activity);
    }

    @Override
    public boolean isListening() {
        return sensor.isListening();
    }

    @Override
    public void stop() {
        sensor.stop();
    }

    @Override
    public void start(OrientationCallback callback) {
        sensor.start(callback);
    }

    @Override
    public boolean isSupported() {
        return sensor.isSupported();
    }
}
