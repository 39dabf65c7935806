/*
 * Watches the media store and tells a listener whether each burst of changes came from this
 * class's own inserts or from elsewhere. The content observer classifies each external-media
 * change URI and feeds it into one of two subjects. Each subject is debounced, 750 ms for outside
 * changes and 100 ms for own ones, and then calls the listener on the main thread with that flag.
 * insertAndScan adds a file to the image table, counting it first so its notification counts as
 * own, then asks the media scanner to scan it. The observer stays registered until unregister is
 * called.
 */
package com.dorvira.camera_common.media.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;

import java.util.concurrent.TimeUnit;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaObserver {

    private static final String TAG = "f";
    /**
     * Debounce windows in milliseconds; own inserts are reported sooner than other changes.
     */
    private final int outsideDelay = 750;
    private final int selfDelay = 100;
    private final Object lock = new Object();
    private ContentObserver observer;
    private Uri uri;
    private Handler handler;
    private PublishSubject<Boolean> outsideSubject;
    private PublishSubject<Boolean> selfSubject;
    private ChangeListener listener;
    private AtomicInteger pendingInserts = new AtomicInteger();
    private AtomicInteger pendingSelf = new AtomicInteger();

    MediaObserver(Context context, Uri mediaUri, Handler observerHandler, final ChangeListener changeListener) {

        handler = observerHandler;
        uri = mediaUri;
        listener = changeListener;

        outsideSubject = PublishSubject.create();
        // Only the last value of a burst passes the debounce, so several quick changes produce one
        // listener call.
        outsideSubject.debounce(outsideDelay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fromSelf -> notifyListener(fromSelf));
        selfSubject = PublishSubject.create();
        selfSubject.debounce(selfDelay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isSelf -> notifyListener(isSelf));

        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.d(getTag(), "onChange: " + uri);
                // WAIT has no case, so changes outside external media are dropped.
                switch (classifyChange(MediaObserver.this, uri)) {
                    case OUTSIDE:
                        getOutsideSubject(MediaObserver.this).onNext(Boolean.FALSE);
                        break;
                    case SELF:
                        getSelfSubject(MediaObserver.this).onNext(Boolean.TRUE);
                }
            }
        };

        // Registration comes last so both subjects and the observer exist before the first
        // notification can arrive.
        register(context);
    }

    static PublishSubject<Boolean> getOutsideSubject(MediaObserver observer) {
        return observer.outsideSubject;
    }

    static PublishSubject<Boolean> getSelfSubject(MediaObserver observer) {
        return observer.selfSubject;
    }

    static ChangeKind classifyChange(MediaObserver observer, Uri uri) {
        return observer.classifyUri(uri);
    }

    static String getTag() {
        return TAG;
    }

    private void notifyListener(boolean fromSelf) {
        Log.d(TAG, "broadcastChange: " + fromSelf);
        listener.onChanged(fromSelf);
    }

    private void register(Context context) {
        // ALL and any unlisted kind watch both tables; passing true also delivers changes on child
        // URIs.
        switch (MediaFilterConfig.currentKind) {
            default:
            case ALL:
                context.getContentResolver().registerContentObserver(MediaQuery.IMAGE_URI, true, observer);
                context.getContentResolver().registerContentObserver(MediaQuery.VIDEO_URI, true, observer);
                break;
            case IMAGE:
                context.getContentResolver().registerContentObserver(MediaQuery.IMAGE_URI, true, observer);
                break;
            case VIDEO:
                context.getContentResolver().registerContentObserver(MediaQuery.VIDEO_URI, true, observer);
                break;
        }
    }

    // Each insert made by this class bumps the counter, so the matching change is reported as SELF.
    private ChangeKind classifyUri(Uri newUri) {
        if (!newUri.toString().contains("content://media/external")) {
            return ChangeKind.WAIT;
        }

        ChangeKind res;
        synchronized (lock) {
            // Example: with one pending insert the counter goes from 1 to 0 and the change is
            // SELF; with none it goes from 0 to -1, is OUTSIDE, and the next line clamps it back
            // to 0.
            res = pendingInserts.getAndDecrement() == 0 ? ChangeKind.OUTSIDE : ChangeKind.SELF;
            pendingInserts.set(pendingInserts.get() < 0 ? 0 : pendingInserts.get());
        }
        return res;
    }

    void unregister(Context context) {
        // Does nothing when no context is given.
        if (observer != null && context != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    Uri insertAndScan(Context context, String filePath) {

        // Counted before the insert so the change notification it causes is classified SELF. Only
        // counted while the image table is observed, and taken back if the insert returns null.
        boolean observed = MediaFilterConfig.currentKind != MediaFilterConfig.MediaKind.VIDEO;
        if (observed) pendingInserts.incrementAndGet();

        ContentValues values = new ContentValues();
        values.put(FileColumns.DATA, filePath);

        // A null result means the insert failed, and no scan is started.
        Uri uri = context.getContentResolver().insert(MediaQuery.IMAGE_URI, values);

        if (uri != null) {
            MediaScanner.scan(new MediaScanner(context, filePath));
        } else if (observed) {
            pendingInserts.updateAndGet(count -> Math.max(count - 1, 0));
        }

        return uri;
    }

    private enum ChangeKind {
        SELF,
        OUTSIDE,
        WAIT
    }

    /**
     * Each instance scans one path: it connects, scans once connected, and disconnects when the
     * scan completes.
     */
    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection connection;
        private String path;

        private MediaScanner(Context ctx, String filePath) {
            connection = new MediaScannerConnection(ctx, this);
            path = filePath;
        }

        static void scan(MediaScanner scanner) {
            scanner.connect();
        }

        private void connect() {
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    interface ChangeListener {

        void onChanged(boolean fromSelf);
    }
}
