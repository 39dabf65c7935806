package orientation;

import android.app.Activity;

/**
 * The orientation sensor of one activity: it reads that activity's display rotation.
 */
public class ActivityOrientationSensor extends OrientationSensor {
    protected ActivityOrientationSensor(Activity activity) {
        super(activity);
    }
}
