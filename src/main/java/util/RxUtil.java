/*
 * A static helper that cannot be instantiated; it guards RxJava disposal against null and against
 * disposing twice.
 */
package util;

import io.reactivex.rxjava3.disposables.Disposable;

public final class RxUtil {
    private RxUtil() {
    }

    /** Disposes a subscription that may be null or already disposed. */
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }
}
