package orientation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import app.util.Logger2;

/**
 * Process-wide single instance; asking for the other kind of tracker, or for another activity,
 * replaces it.
 */
public class OrientationManager implements OrientationCallback {

    private static final String TAG = "f";
    private static OrientationManager instance = null;

    private SensorTracker tracker;
    private RotationListener listener;
    private Point screenSize;
    private Activity activity;

    /**
     * Listener for handling orientation changes
     */
    public interface RotationListener {
        /**
         * Handle orientation changes
         * @param newOrientation new orientation
         * @param heading rounded heading, or -1 if not valid
         */
        void onOrientationHeading(Orientation newOrientation, int heading);

        /** Handle tilt changes
         * @param orientation orientation
         * @param tilt unrounded heading, or -1 if not valid
         */
        void onTiltChanged(Orientation orientation,float tilt);
    }

    /**
     * Create a new orientation manager for an activity
     * @param activity Activity
     */
    private OrientationManager(Activity activity) {
        this.activity = activity;
        tracker = new ActivityOrientationSensor(activity);
        screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
    }

    /**
     * Create a new orientation manager for a context
     * @param context context
     */
    private OrientationManager(Context context) {
        tracker = new OrientationSensor(context);
        screenSize = new Point();
        WindowManager wm = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE));
        wm.getDefaultDisplay().getSize(screenSize);
    }

    /**
     * Returns -1 unless |p| > 50, or 50 < |r| < 150. For negative p: yaw 30 gives 330, and yaw -30
     * gives 30. Otherwise both branches give 180 + yaw, so p = 60 with yaw -30 gives 150. A valid
     * result is never -1.
     */
    private float heading(float p, float r, float yaw) {
        float h = -1.0f;
        if (Math.abs(p) > 50f || (Math.abs(r) > 50f && Math.abs(r) < 150f)) {
            if (p < 0)
                if (yaw >= 0)
                    h = 360 - yaw;
                else
                    h = -1.0f * yaw;
            else {
                if (yaw >= 0)
                    h = 180 + yaw;
                else
                    h = 180 - yaw * -1.0f;
            }

        }
        return h;
    }

    /**
     * Return the heading from a pitch, a roll and an yaw.
     * If the returned heading is -1 the heading is not valid.
     * @param p pitch
     * @param r roll
     * @param yaw yaw
     */
    private int roundedHeading(int p, int r, int yaw) {
        // Inputs are truncated first. For example, p = 50.7 becomes 50 and fails the > 50 test,
        // giving -1 while the float heading is valid.
        return (int) heading(p, r, yaw);
    }

    /**
     * Return an instance of the orientation manager for the specified activity
     * @param activity acvitity
     * @return the orientation manager
     */
    public static OrientationManager forActivity(Activity activity) {
        // An instance is reused only if it was built for this activity; one built for another
        // activity or for a context is replaced.
        if (instance == null || instance.activity != activity)
            instance = new OrientationManager(activity);
        return instance;
    }

    /**
     * Return an instance of the orientation manager for the specified context
     * @param context context
     * @return the orientation manager
     */
    public static OrientationManager forContext(Context context) {
        if (instance == null || instance.tracker instanceof ActivityOrientationSensor)
            instance = new OrientationManager(context);
        return instance;
    }

    private Orientation adjustOrientation(Orientation orientation, float pitch, float roll, float heading) {
        float absRoll = Math.abs(roll);
        // Forces TOP when pitch is within [-50, 0], |roll| is within [140, 180], and there is no
        // valid heading.
        boolean isOrientationValid = (-50f <= pitch && pitch <= 0) && (140 <= absRoll && absRoll <= 180) && heading == -1.0f;
        if (isOrientationValid) {
            return Orientation.TOP;
        }
        return orientation;
    }


    @Override
    public void onOrientation(Orientation orientation, float pitchAngle,
                              float rollAngle, float elevationAngle) {
        // Readings are dropped while no listener is set.
        if (this.listener != null) {
            // The elevation angle is passed in as yaw.
            int roundedHeading = roundedHeading((int) pitchAngle, (int) rollAngle, (int) elevationAngle);
            float heading = heading(pitchAngle, rollAngle, elevationAngle);
            orientation = adjustOrientation(orientation, pitchAngle, rollAngle, heading);
            listener.onOrientationHeading(orientation, roundedHeading);
            listener.onTiltChanged(orientation, heading);

        }
    }

    @Override
    public void onListeningChanged(boolean isListening) {
    }

    /**
     * Start listening for orientation changes
     * @param listener orientation listener
     * @return true if the tracker is supported, otherwise false
     */
    public boolean startListening(RotationListener listener) {
        // When unsupported, the listener is not stored and the tracker is not started.
        if (!tracker.isSupported()) {
            return false;
        }
        this.listener = listener;
        this.tracker.start(this);

        Logger2.verbose(TAG, "listeningStart: isListening - " + this.tracker.isListening());
        return true;
    }

    /**
     * Stop listening for orientation changes
     * @return always false
     */
    public boolean stopListening() {
        if (!tracker.isSupported()) {
            return false;
        }
        tracker.stop();
        Logger2.verbose(TAG,
                "listeningStop: isListening - " + tracker.isListening());
        return false;
    }
}
