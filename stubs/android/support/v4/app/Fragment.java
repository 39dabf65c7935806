// Stand-in for the old support library's Fragment (com.android.support, not served here), with the members that
// Glide 3.7.0's SupportRequestManagerFragment uses. Nothing in the app creates one.
package android.support.v4.app;

import android.app.Activity;

/**
 * Unlike the support library, getChildFragmentManager always throws and getParentFragment always
 * gives null.
 */
public class Fragment {
    private Activity activity;

    public FragmentActivity getActivity() {
        return (FragmentActivity) activity;
    }

    public FragmentManager getChildFragmentManager() {
        throw new UnsupportedOperationException("the support library is not part of this app");
    }

    public Fragment getParentFragment() {
        return null;
    }

    public void onAttach(Activity activity) {
        this.activity = activity;
    }

    public void onDetach() {
        activity = null;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
