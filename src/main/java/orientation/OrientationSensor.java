/*
 * Turns accelerometer readings into pitch, roll and elevation angles in degrees, sorts the pose
 * into an Orientation, and passes both to the callback given to start. The display rotation is
 * read once at construction and chooses the axis remapping used for every event. isSupported and
 * start each fetch the sensor service. start must succeed before events arrive, because
 * onSensorChanged calls the stored callback directly. Per-orientation offsets are subtracted from
 * the reported angles, and start resets them all to zero.
 */
package orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class OrientationSensor implements SensorEventListener, SensorTracker {
    private boolean listening = false;
    /**
     * Indexed by Orientation ordinal and sized five, so start and onSensorChanged need Orientation
     * to have at most five constants.
     */
    private final float[] offsetPitch = new float[5];
    private final float[] offsetRoll = new float[5];
    private final float[] offsetElevation = new float[5];
    private final Context context;
    private boolean started = false;
    /**
     * Null until the first isSupported call; after that, the cached answer.
     */
    private Boolean supported;
    private SensorManager sensorManager;
    private Sensor sensor;


    /**
     * Smallest nonzero change of any angle between two consecutive events; starting at 360 lets
     * the first real change replace it.
     */
    private float minChange = 360f;
    /**
     * Counts events in which any angle changed, capped at 20.
     */
    private float stableCount = 0;
    private Orientation current;
    private float pitch;
    private float roll;
    private float elevation;
    private final float scale[] = new float[]{ 1, 1, 1};
    /**
     * 4x4 matrices, so indices 8 and 9 are the first two columns of the third row.
     */
    private final float[] inclination = new float[16];
    private final float[] rotationMatrix = new float[16];
    private final float[] remappedMatrix = new float[16];
    private final float[] angles = new float[3];
    private float sinElevation;
    private float lastPitch;
    private float lastRoll;
    private float lastElevation;
    private OrientationCallback callback;
    private int rotation;
    /**
     * When true, onSensorChanged keeps the existing pose instead of reclassifying it.
     */
    private boolean locked;

    protected OrientationSensor(Context context) {
        this.context = context;
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Captured only here, so a later screen rotation does not change the remapping.
        this.rotation = manager.getDefaultDisplay().getRotation();
    }

    /**
     * start and isSupported both iterate this list, so each type added here means one more
     * registration and one more support check.
     */
    private List sensorTypes() {
        return Arrays.asList(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public boolean isListening() {
        return listening;
    }

    @Override
    public void stop() {
        // Cleared before unregistering, so isListening reports false even if unregistering throws;
        // that exception is ignored.
        listening = false;
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void start(OrientationCallback callback) {
        Context context = this.context;
        started = false;
        // Zeroing every offset discards any calibration left from an earlier run before new events
        // arrive.
        Arrays.fill(offsetPitch, 0f);
        Arrays.fill(offsetRoll, 0f);
        Arrays.fill(offsetElevation, 0f);
        for (Orientation x : Orientation.values()) {
            offsetPitch[x.ordinal()] = 0f;
            offsetRoll[x.ordinal()] = 0f;
            offsetElevation[x.ordinal()] = 0f;
        }

        sensorManager = (SensorManager)
                context.getSystemService(Context.SENSOR_SERVICE);
        // Starts true and is ANDed with each registration result, so any failure leaves it false;
        // a type with no sensor is skipped and leaves it unchanged.
        listening = true;
        for (Iterator iterator = sensorTypes().iterator(); iterator
                .hasNext(); ) {
            int sensorType = ((Integer) iterator.next()).intValue();
            List list = sensorManager.getSensorList(sensorType);
            if (list.size() > 0) {
                // The first sensor of each type is used.
                sensor = (Sensor) list.get(0);
                listening = sensorManager.registerListener(this, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL) && listening;
            }
        }
        // The callback is stored only when every registration succeeded; otherwise any earlier
        // callback remains.
        if (listening)
            this.callback = callback;
    }

    @Override
    public boolean isSupported() {
        // Computed on the first call and cached: supported only if every listed type has at least
        // one sensor.
        if (supported == null && context != null) {
            sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            boolean supported = true;
            for (Iterator iterator = sensorTypes().iterator(); iterator
                    .hasNext(); ) {
                int sensorType = ((Integer) iterator.next()).intValue();
                supported = sensorManager.getSensorList(sensorType).size() > 0
                        && supported;
            }
            this.supported = Boolean.valueOf(supported);
        }
        return supported;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        return;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The previous angles include the offsets subtracted on the previous event.
        lastPitch = pitch;
        lastRoll = roll;
        lastElevation = elevation;

        final float[] values;
        values = sensorEvent.values;
        // The fixed scale array is passed as the geomagnetic vector argument.
        SensorManager.getRotationMatrix(rotationMatrix, inclination, values, scale);
        // default sits before ROTATION_0 and falls through, so an unknown rotation gets the
        // unrotated mapping.
        switch (rotation) {
            default:
            case Surface.ROTATION_0:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_X, SensorManager.AXIS_Y,
                        remappedMatrix);
                break;
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,
                        remappedMatrix);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_MINUS_X,
                        SensorManager.AXIS_MINUS_Y, remappedMatrix);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X,
                        remappedMatrix);
                break;
        }
        // angles receives azimuth, pitch and roll in radians; only pitch and roll are read.
        SensorManager.getOrientation(remappedMatrix, angles);
        // Entry 8 divided by the length of entries 8 and 9 gives a sine in [-1, 1]. For example,
        // 0.6 and 0.8 give length 1 and sine 0.6, so elevation is about 36.9 degrees.
        sinElevation = (float) Math.sqrt(remappedMatrix[8]
                * remappedMatrix[8] + remappedMatrix[9]
                * remappedMatrix[9]);
        // A zero length would divide by zero, so the sine falls back to 0 and elevation becomes 0.
        if (sinElevation != 0.0F)
            sinElevation = remappedMatrix[8] / sinElevation;
        else
            sinElevation = 0.0F;
        pitch = (float) Math.toDegrees(angles[1]);
        roll = -(float) Math.toDegrees(angles[2]);
        elevation = (float) Math.toDegrees(Math.asin(sinElevation));
        if (lastRoll != roll || lastPitch != pitch || lastElevation != elevation) {
            if (lastPitch != pitch) {
                minChange = Math.min(minChange, Math.abs(pitch - lastPitch));
            }
            if (lastRoll != roll) {
                minChange = Math.min(minChange, Math.abs(roll - lastRoll));
            }
            if (lastElevation != elevation) {
                minChange = Math.min(minChange, Math.abs(elevation
                        - lastElevation));
            }

            if (stableCount < 20)
                stableCount++;
        }

        // Pitch decides first: -100 gives TOP and 90 gives BOTTOM. Otherwise roll decides: with
        // pitch 10, roll 60 gives RIGHT, -60 gives LEFT and 20 gives LANDING. Exactly ±45 fails
        // the strict tests and falls through to the next check.
        if (!locked || current == null) {
            if ((pitch < -45) && (pitch > -135))
                current = Orientation.TOP;
            else if ((pitch > 45) && (pitch < 135)) {
                current = Orientation.BOTTOM;
            } else {
                if (roll > 45.0F)
                    current = Orientation.RIGHT;
                else if (roll < -45.0F)
                    current = Orientation.LEFT;
                else
                    current = Orientation.LANDING;
            }
        }
        // Offsets are applied after classification, so they change the reported angles but not the
        // chosen pose.
        pitch -= offsetPitch[current.ordinal()];
        roll -= offsetRoll[current.ordinal()];
        elevation -= offsetElevation[current.ordinal()];
        // Every event is forwarded, even when no angle changed.
        callback.onOrientation(current, pitch, roll, elevation);
    }
}
