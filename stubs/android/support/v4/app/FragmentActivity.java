// Stand-in for the old support library's FragmentActivity (com.android.support, not served here). Glide 3.7.0
// names it in its type checks; the app's activities are AndroidX ones, so no instance of this class is made.
package android.support.v4.app;

import android.app.Activity;

/**
 * Unlike the support library, getSupportFragmentManager always throws.
 */
public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        throw new UnsupportedOperationException("the support library is not part of this app");
    }
}
