// Stand-in for RxPermissions (the library is not served here), on RxJava 2: asks the system for
// runtime permissions through the Activity API. Permissions already granted answer at once; the
// others are requested with a headless fragment's requestPermissions, and its
// onRequestPermissionsResult gives each one's answer and, if denied, whether a rationale may be shown.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RxPermissions {
    static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** For each upstream item, emits one Permission per name, then completes once all are answered. */
    public <T> ObservableTransformer<T, Permission> ensureEach(final String... permissions) {
        // With no names this emits nothing and completes, unlike RxPermissions, which throws
        // IllegalArgumentException for an empty list.
        return upstream -> upstream.flatMap(item -> request(permissions));
    }

    private Observable<Permission> request(final String[] permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                    emitter.onNext(new Permission(name, true, false));
                } else {
                    missing.add(name);
                }
            }
            if (missing.isEmpty()) {
                emitter.onComplete();
                return;
            }
            final String[] asked = missing.toArray(new String[0]);
            final RequestFragment fragment = requestFragment();
            final int requestCode = fragment.request(asked, (names, grantResults) -> {
                // The results may come in another order; a name left out (an interrupted request) is denied.
                List<String> granted = new ArrayList<>();
                for (int i = 0; i < names.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(names[i]);
                }
                for (String name : asked) {
                    boolean isGranted = granted.contains(name);
                    emitter.onNext(new Permission(name, isGranted,
                            !isGranted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name)));
                }
                emitter.onComplete();
            });
            emitter.setCancellable(() -> fragment.forget(requestCode));
        });
    }

    private RequestFragment requestFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    interface ResultCallback {
        void onResult(String[] permissions, int[] grantResults);
    }

    /** Headless fragment that owns the requests, so their results come back to it. */
    public static class RequestFragment extends Fragment {
        private final Map<Integer, ResultCallback> pending = new HashMap<>();
        private int nextRequestCode = 1;

        int request(String[] permissions, ResultCallback callback) {
            int requestCode = nextRequestCode++;
            pending.put(requestCode, callback);
            requestPermissions(permissions, requestCode);
            return requestCode;
        }

        void forget(int requestCode) {
            pending.remove(requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ResultCallback callback = pending.remove(requestCode);
            if (callback != null) callback.onResult(permissions, grantResults);
        }
    }
}
