/*
 * Reads display sizes from a WindowManager or Activity, reduces the real size to its simplest
 * aspect ratio, and looks up the system navigation bar height.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public abstract class ScreenUtils {
    /**
     * Divides both real dimensions by their gcd, e.g. 1080x2400 has gcd 120 and gives 9x20.
     */
    public static Point getAspectRatioSize(WindowManager windowManager) {
        Point point = getRealSize(windowManager);
        int gcd = MathUtils.gcd(point.x, point.y);
        return new Point(point.x / gcd, point.y / gcd);
    }

    public static Point getActivityRealSize(Activity activity) {
        return getRealSize(activity.getWindowManager());
    }

    /**
     * getRealSize reports the full display, while getDisplaySize uses getSize, which can leave out
     * system decoration areas.
     */
    public static Point getRealSize(WindowManager windowManager) {
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        return point;
    }

    public static Point getDisplaySize(Activity activity) {
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        return point;
    }

    /**
     * Reads the platform's config_showNavigationBar and navigation_bar_height resources. It
     * returns the height in pixels only when both exist, the flag is true and the height is
     * positive, and 0 otherwise.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int showNavigationBarId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        int navigationBarHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return showNavigationBarId > 0 && resources.getBoolean(showNavigationBarId) && navigationBarHeightId > 0
                && resources.getDimensionPixelSize(navigationBarHeightId) > 0
                ? resources.getDimensionPixelSize(navigationBarHeightId)
                : 0;
    }
}
