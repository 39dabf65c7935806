/*
 * MediaManager is a process-wide singleton that reads the device media store through
 * ContentResolver queries, keeps folder and content lists in a FolderStore cache, and tells
 * registered listeners when the media observer reports changes. initialize must run before
 * getInstance; it starts a media HandlerThread, an observer that receives that thread's handler,
 * and a single-thread executor, then runs the first folder scan on the caller's thread. Each
 * folder scan builds a total folder plus one folder per bucket and, when MediaFilterConfig.enabled
 * is set, queues a CrawlTask that loads dirty folders' contents into the cache. Change callbacks
 * rescan on the media thread, then post listener calls to the main thread. Captured JPEG bytes are
 * written either as a pending MediaStore insert or as a plain file, depending on API level.
 */
package com.dorvira.camera_common.media.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.dorvira.camera_common.media.service.MediaTags.ContentTag;
import com.dorvira.camera_common.media.service.MediaTags.FolderTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.AppInfo;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.Disposable;
import org.reactivestreams.Subscription;
import listener.MediaListener;
import util.CursorFlowable;
import util.PriorityThreadFactory;
import util.RxUtil;

public class MediaManager implements MediaObserver.ChangeListener {
    private static final String TAG = "g";

    private static MediaManager instance;
    /**
     * instanceLock guards creation and lookup of the singleton, while listenerLock separately
     * guards the listener set, so notifying listeners never waits on getInstance.
     */
    private static final Object instanceLock = new Object();
    private static final Object listenerLock = new Object();

    /**
     * Rewritten by every hasReadPermission call, which runs before every query, so it reflects the
     * most recent check; getInstance reads it to decide whether to rescan.
     */
    private static boolean permissionMissing;
    private static String readPermission;

    static {
        // API 33 and above checks READ_MEDIA_IMAGES and older levels check READ_EXTERNAL_STORAGE;
        // every query method returns null when this permission is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            readPermission = "android.permission.READ_MEDIA_IMAGES";
        } else {
            readPermission = "android.permission.READ_EXTERNAL_STORAGE";
        }
    }

    /**
     * Null until initialize creates it; addListener and removeListener do nothing while it is
     * null.
     */
    private Set listeners;
    private MediaObserver mediaObserver;
    private boolean initialized;

    private HandlerThread mediaThread;
    private Handler workHandler;
    private Handler mainHandler;
    private ExecutorService executor;
    private Disposable crawlResult;
    /**
     * The latest crawl, replaced by startCrawl after it sets the old one's cancel flag;
     * crawlResult holds the subscription that this task most recently started.
     */
    private CrawlTask crawlTask;

    private FolderStore contentCache;
    private Context context;
    private SparseArray sparseArray;

    private MediaManager() {
    }

    /**
     * Returns at once if already initialized. The filter config is applied before any query, so
     * the first scan already uses it.
     */
    public static void initialize(Context context, MediaFilterConfig.Builder filterBuilder) {
        if (isInitialized()) return;

        MediaFilterConfig.applyConfig(filterBuilder);

        synchronized (instanceLock) {
            instance = new MediaManager();

            instance.context = context;
            instance.listeners = new HashSet();
            instance.sparseArray = new SparseArray();

            // workHandler runs on this thread, and the observer below is given that handler, so
            // change work queued through it stays off the main thread.
            instance.mediaThread = new HandlerThread("media-thread", 5);
            instance.mediaThread.start();
            instance.workHandler = new Handler(instance.mediaThread.getLooper());
            instance.mainHandler = new Handler(Looper.getMainLooper());

            instance.mediaObserver = new MediaObserver(instance.context, null, instance.workHandler, instance);

            // The executor must exist before scanFolderList runs below, because the scan calls
            // startCrawl, which submits a task to it.
            instance.executor = Executors.newFixedThreadPool(1, new PriorityThreadFactory(10));
            // The store exists before the scan, so the crawl that the scan starts can fill it.
            instance.contentCache = new FolderStore(null);
            instance.contentCache.swapList(instance.scanFolderList());
            // Set last, so isInitialized stays false until the cache holds the first scan.
            instance.initialized = true;
        }
    }

    public MediaContent getContent(String path) {
        return getContentOrGhost(path, null);
    }

    /**
     * Looks up the exact DATA path. With no permission (null cursor) or no matching row, the
     * result is ERROR; if a file still exists at that path, a GHOST content is returned instead,
     * with the path, the parent directory and the given id, and marked supportable. For example, a
     * file written to disk but not yet indexed comes back as GHOST rather than ERROR.
     */
    public MediaContent getContentOrGhost(String path, String id) {
        Cursor cursor = queryByPath(path);

        MediaContent content;
        if (cursor == null || cursor.getCount() == 0 || !cursor.moveToFirst()) {
            content = MediaContent.create(ContentTag.ERROR);
        } else {
            content = readMediaContent(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        if (content.getTag() == ContentTag.ERROR) {
            File file = new File(path);
            if (file.exists()) {
                content = MediaContent.create(ContentTag.GHOST).setParentPath(file.getParent()).setPath(path).setSupportable(true);
                if (id != null) {
                    content.setId(id);
                }
            }
        }
        return content;
    }

    /**
     * Subscribes to loadContent and returns the list right after subscribe returns. Errors are
     * only logged, so the list keeps whatever was added before the failure.
     */
    public List<MediaContent> getContentsAsList(String bucketId) {
        final MediaFolder folder = contentCache.findFolder(bucketId);
        final List contents = new ArrayList<>();
        loadContent(folder).subscribe(
                contents::add,
                throwable -> Log.d(TAG, "getContentsAsList: " + throwable),
                () -> Log.d(TAG, "getContentsAsList: "));
        return contents;
    }

    /**
     * Throws IllegalArgumentException for null content, a null tag, ERROR or EMPTY. GHOST and any
     * other tag fall through to the default branch and return null.
     */
    public Uri getUri(MediaContent content) {
        if (content == null || content.getTag() == null || content.getTag() == ContentTag.ERROR || content.getTag() == ContentTag.EMPTY) {
            throw new IllegalArgumentException("Content is null or Content had damaged");
        }

        Uri contentUri;
        // Only IMAGE and VIDEO tags have a base URI, and any other tag gives null. The result is
        // the base URI's path followed by the content id.
        switch (content.getTag()) {
            case IMAGE:
                contentUri = MediaQuery.IMAGE_URI;
                break;
            case VIDEO:
                contentUri = MediaQuery.VIDEO_URI;
                break;
            default:
                return null;
        }

        // Copying the scheme, the authority and each path segment rebuilds the base URI without
        // any query or fragment before the id is appended.
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(contentUri.getScheme())
                .authority(contentUri.getAuthority());

        for (String segment : contentUri.getPathSegments()) {
            uriBuilder.appendPath(segment);
        }

        return uriBuilder.appendPath(content.getId()).build();
    }

    public static MediaManager getInstance() {
        synchronized (instanceLock) {
            if (!isInitialized()) {
                throw new IllegalStateException("Not initialized. init with static initialize(Context)");
            }
            //마지막 퍼미션 확인 때 권한이 없었다면, 매니저가 갖고 있는 캐시 정보를 다시 스캔해 업데이트 해줌.
            if (permissionMissing) {
                // The rescan runs on the caller's thread while holding instanceLock. Its queries
                // check permission again and update permissionMissing, so while permission stays
                // denied, every getInstance call rescans.
                instance.contentCache.swapList(instance.scanFolderList());
            }
            return instance;
        }
    }

    /**
     * onRegistered runs while listenerLock is held, and it runs even when the listener was already
     * in the set, so adding one listener twice notifies it twice.
     */
    public void addListener(MediaListener listener) {
        synchronized (listenerLock) {
            if (listeners != null) {
                listeners.add(listener);
                listener.onRegistered();
            }
        }
    }

    public void removeListener(MediaListener listener) {
        synchronized (listenerLock) {
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Below Q, the observer first inserts and scans the path, and a null result means false. After
     * that, or directly on Q and above, the result is whatever registerFile returns.
     */
    public boolean existsInStore(String path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && mediaObserver.insertAndScan(context, path) == null) {
            return false;
        }
        return registerFile(path);
    }

    /**
     * On Q and above, the bytes go through MediaStore into Pictures under AppInfo's directory
     * name. Below Q, relativePath is opened directly as a file path.
     */
    public void writeImage(String relativePath, ByteBuffer byteBuffer) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            writeImageToMediaStore(relativePath, byteBuffer);
        } else {
            writeFileLegacy(relativePath, byteBuffer);
        }
    }

    private static boolean isInitialized() {
        return instance != null && instance.initialized;
    }

    /**
     * Has a side effect: it updates the static permissionMissing flag on every call.
     */
    private static boolean hasReadPermission(Context context) {
        permissionMissing = !(ContextCompat.checkSelfPermission(context, readPermission) == PackageManager.PERMISSION_GRANTED);
        return !permissionMissing;
    }

    /**
     * For a dirty folder, each bucket row is read, added to the folder's pending list, and emitted
     * as a copy. The pending list is cleared at subscription, before any row is mapped, and
     * flushed only on completion, so an error leaves pending rows unflushed. A clean folder emits
     * a snapshot of the cached contents without any query.
     */
    private Flowable<MediaContent> loadContent(MediaFolder folder) {
        if (folder.isDirty()) {
            return CursorFlowable.fromCursor(queryBucket(folder.getBucketId()))
                    .map(cursor -> createContentForLoad(folder, cursor))
                    .doOnSubscribe(c -> clearPending(folder, c))
                    .doOnComplete(() -> flushPending(folder));
        } else
            return Flowable.fromIterable(contentCache.snapshotContents(folder));
    }

    /**
     * Same flow as loadContent, but it uses the crawl lists. Clean folders give an empty flowable,
     * because the crawl only needs to fill folders that are dirty.
     */
    private Flowable<MediaContent> loadContentForCrawl(MediaFolder folder) {
        if (folder.isDirty()) {
            return CursorFlowable.fromCursor(queryBucket(folder.getBucketId()))
                    .map(cursor -> createContentForSave(folder, cursor))
                    .doOnSubscribe(c -> clearCrawl(folder, c))
                    .doOnComplete(() -> flushCrawl(folder));
        } else {
            return Flowable.empty();
        }
    }

    /**
     * The pending list keeps the object that was read, and the caller gets content.copy(), not
     * that same object.
     */
    private MediaContent createContentForLoad(MediaFolder folder, Cursor cursor) {
        MediaContent content = readMediaContent(cursor);
        contentCache.addPending(folder, content);
        return content.copy();
    }

    /**
     * Unlike the load path, this returns the same object that was stored in the crawl list.
     */
    private MediaContent createContentForSave(MediaFolder folder, Cursor cursor) {
        MediaContent content = readMediaContent(cursor);
        contentCache.addToCrawl(folder, content);
        return content;
    }

    private void clearPending(MediaFolder folder, Subscription subscription) {
        contentCache.clearPending(folder);
    }

    private void clearCrawl(MediaFolder folder, Subscription subscription) {
        contentCache.clearCrawl(folder);
    }

    private void flushPending(MediaFolder folder) {
        contentCache.flushPending(folder);
    }

    private void flushCrawl(MediaFolder folder) {
        contentCache.flushCrawl(folder);
    }

    private void postToMain(Runnable notification) {
        mainHandler.post(notification);
    }

    /**
     * Both branches rescan on the media thread and then post notifyListeners to the main thread,
     * so listeners run only after the new scan is in the cache. allFolder true passes the scan to
     * updateFolders, while false passes it to swapList; either scan also restarts the crawl.
     */
    @Override
    public void onChanged(boolean allFolder) {
        Runnable notification = () -> notifyListeners(allFolder);
        if (allFolder) {
            runOnMediaThreadNotify(() -> postToMain(notification));
        } else {
            runOnMediaThread(() -> postToMainDirect(notification));
        }
    }

    private void postToMainDirect(Runnable notification) {
        mainHandler.post(notification);
    }

    private void notifyListeners(boolean allFolder) {
        synchronized (listenerLock) {
            // Iteration holds listenerLock and runs over a copy, so a listener may add or remove
            // listeners from inside onMediaChanged.
            for (MediaListener listener : new ArrayList<MediaListener>(listeners)) {
                listener.onMediaChanged(allFolder);
            }
        }
    }

    private void refreshThenRun(Runnable run) {
        contentCache.swapList(scanFolderList());
        run.run();
    }

    /**
     * mediaThread is itself a Thread, so the comparison detects work already running on it; that
     * work runs inline instead of being posted behind the queue.
     */
    private void runOnMediaThread(Runnable run) {
        if (Thread.currentThread() == mediaThread) {
            refreshThenRun(run);
        } else {
            workHandler.post(() -> refreshThenRun(run));
        }
    }

    /**
     * The only difference from refreshThenRun is which FolderStore method receives the new scan.
     */
    private void refreshAndNotifyThenRun(Runnable run) {
        contentCache.updateFolders(scanFolderList());
        run.run();

    }

    private void runOnMediaThreadNotify(Runnable run) {
        if (Thread.currentThread() == mediaThread) {
            refreshAndNotifyThenRun(run);
        } else {
            workHandler.post(() -> refreshAndNotifyThenRun(run));
        }
    }

    /**
     * Reads columns by name from the cursor's current row. DATE_ADDED is multiplied by 1000 (a
     * value of 5 becomes 5000), while DATE_MODIFIED is stored as read. A media type other than
     * image or video is logged and gives an ERROR tag, but the content is still built and marked
     * supportable.
     */
    private MediaContent readMediaContent(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
        String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));

        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        String parent = new File(path).getParent();

        long modDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));
        long addDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED));
        int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.ORIENTATION));

        int mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
        ContentTag tag = ContentTag.ERROR;
        switch (mediaType) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                tag = ContentTag.IMAGE;
                break;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                tag = ContentTag.VIDEO;
                break;
            default:
                Log.e(TAG, "createAndStoreContent: MEDIA_TYPE ERROR" + " " + mediaType + " / " + path);
                break;
        }
        return MediaContent.create(tag)
                .setId(id)
                .setBucketId(bucketId)
                .setPath(path)
                .setParentPath(parent)
                .setModifiedDate(modDate)
                .setAddedDate(addDate * 1000)
                .setOrientation(orientation)
                .setSupportable(true);

    }

    /**
     * The total folder is always at index 0, followed by the buckets. The same list is returned
     * and handed to startCrawl, so the crawl and the cache share the same folder objects.
     */
    private List scanFolderList() {
        long startTick = System.currentTimeMillis();
        List<MediaFolder> folders = new ArrayList<>();
        folders.add(scanTotal());
        folders.addAll(scanBuckets());
        Log.d(TAG, "scanFolderList: " + "CURRENT THREAD" + " " + Thread.currentThread().getName());
        Log.d(TAG, "scanFolderList: " + "CONSUMED TIME" + " " + ((System.currentTimeMillis() - startTick) / 1000f) + "s ");
        startCrawl(folders);
        return folders;
    }

    /**
     * Bucket rows with a null id or name are skipped, and a null cursor (no permission) gives an
     * empty list.
     */
    private List scanBuckets() {
        List<MediaFolder> folders = new ArrayList<>();

        Cursor bucketCursor = queryBucketList();

        if (bucketCursor != null && bucketCursor.moveToFirst()) {
            int bucketIdIndex = bucketCursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
            int bucketNameIndex = bucketCursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);

            do {
                String folderId = bucketCursor.getString(bucketIdIndex);
                String folderName = bucketCursor.getString(bucketNameIndex);

                if (folderId == null || folderName == null)
                    continue;

                MediaFolder folder = MediaFolder.create(FolderTag.NORMAL)
                        .setBucketId(folderId)
                        .setName(folderName);
                folders.add(folder);
            } while (bucketCursor.moveToNext());

            //중복 제거
            Map<String, MediaFolder> uniqueFolders = new HashMap<>();

            // Each further row with a known bucket id adds one to that folder's count. For
            // example, rows A, B, A give A a count of 2 and B a count of 1. A bucket whose latest
            // path comes back null is not stored, so a later row with the same id tries the lookup
            // again.
            for (MediaFolder folder : folders) {
                if (uniqueFolders.containsKey(folder.getBucketId())) {
                    MediaFolder storedFolder = uniqueFolders.get(folder.getBucketId());
                    storedFolder.setContentCount(storedFolder.getContentCount() + 1);
                } else {
                    String path = findLatestPath(folder.getBucketId());
                    if (path == null) {
                        continue;
                    }
                    folder.setPath(new File(path).getParent());
                    folder.setFirstImagePath(path);
                    folder.setContentCount(1);

                    uniqueFolders.put(folder.getBucketId(), folder);
                }
            }
            // The returned list follows HashMap iteration order, not the name order of the query.
            folders = new ArrayList<>(uniqueFolders.values());
        }
        if (bucketCursor != null) bucketCursor.close();
        return folders;
    }

    /**
     * The count is the number of rows in the filtered total query, and the path is the first
     * row's, which is the most recently added item under the DESC sort. With no rows or no
     * permission, the count is 0 and the path is null.
     */
    private MediaFolder scanTotal() {
        Cursor totalCursor = queryTotal();

        int count = 0;
        String path = null;
        if (totalCursor != null && totalCursor.moveToFirst()) {
            count = totalCursor.getCount();
            path = totalCursor.getString(totalCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        }
        if (totalCursor != null) totalCursor.close();

        return MediaFolder.create(FolderTag.TOTAL)
                .setFirstImagePath(path)
                .setContentCount(count);
    }

    /**
     * Newest DATE_ADDED comes first, and _ID DESC breaks ties between rows added in the same
     * second.
     */
    private Cursor queryTotal() {
        if (!hasReadPermission(context)) {
            return null;
        }
        return context.getContentResolver().query(
                MediaQuery.getInstance().baseUri,
                MediaQuery.getInstance().contentColumns,
                MediaQuery.getInstance().filterSelection,
                MediaQuery.getInstance().filterArgs,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC, " + MediaStore.Files.FileColumns._ID + " DESC");
    }

    /**
     * Matches the DATA column exactly and applies no filter selection, so it can return items that
     * the filtered queries exclude.
     */
    private Cursor queryByPath(String path) {
        if (!hasReadPermission(context)) {
            return null;
        }
        return context.getContentResolver().query(
                MediaQuery.getInstance().baseUri,
                MediaQuery.getInstance().contentColumns,
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{path},
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC, " + MediaStore.Files.FileColumns._ID + " DESC");
    }

    /**
     * Uses selection and selectionArgs rather than the filter selection, sorted by display name
     * ignoring case.
     */
    private Cursor queryBucketList() {
        if (!hasReadPermission(context)) {
            return null;
        }
        return context.getContentResolver().query(
                MediaQuery.getInstance().baseUri,
                MediaQuery.getInstance().folderColumns,
                MediaQuery.getInstance().selection,
                MediaQuery.getInstance().selectionArgs,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " COLLATE NOCASE");
    }

    /**
     * Both branches ask for one row, the newest by DATE_ADDED with _ID as tie breaker. API 30 and
     * above passes the limit and sort through a query Bundle, while older levels append LIMIT 1 to
     * the sort string.
     */
    private String findLatestPath(String bucketId) {
        if (!hasReadPermission(context)) {
            return null;
        }
        Uri queryUri = MediaQuery.getInstance().baseUri;
        String[] queryColumn = new String[]{
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns._ID
        };
        String queryFilter = MediaQuery.getInstance().appendFilter(MediaStore.Files.FileColumns.BUCKET_ID + "=?");
        String[] args = MediaQuery.getInstance().mergeArgs(new String[]{bucketId});
        Cursor cursor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String[] sortOrder = new String[]{MediaStore.Files.FileColumns.DATE_ADDED + " DESC",
                    MediaStore.Files.FileColumns._ID + " DESC"};
            Bundle queryBundle = new Bundle();
            queryBundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, queryFilter);
            queryBundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args);
            queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, sortOrder);
            queryBundle.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
            cursor = context.getContentResolver().query(queryUri, queryColumn, queryBundle, null);
        } else {
            cursor = context.getContentResolver().query(
                    queryUri,
                    queryColumn,
                    queryFilter,
                    args,
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC, "
                            + MediaStore.Files.FileColumns._ID + " DESC"
                            + " LIMIT 1"
            );
        }
        String path = null;
        if (cursor != null && cursor.moveToFirst()) {
            int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            path = cursor.getString(dataIndex);
        }
        if (cursor != null) cursor.close();
        return path;
    }

    private Cursor queryBucket(String bucketId) {
        if (!hasReadPermission(context)) {
            return null;
        }
        // The total folder's bucket id maps to queryTotal, so loading that folder returns every
        // filtered item.
        if (bucketId.equals("self.bucket.total")) {
            return queryTotal();
        }
        return context.getContentResolver().query(
                MediaQuery.getInstance().baseUri,
                MediaQuery.getInstance().contentColumns,
                MediaQuery.getInstance().appendFilter(MediaStore.Files.FileColumns.BUCKET_ID + "=?"),
                MediaQuery.getInstance().mergeArgs(new String[]{bucketId}),
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC, " + MediaStore.Files.FileColumns._ID + " DESC");
    }

    /**
     * Only unregisters the observer. The instance, thread, executor and initialized flag remain,
     * so getInstance still returns the same manager afterwards.
     */
    public static void release() {
        if (instance != null && instance.mediaObserver != null) {
            instance.mediaObserver.unregister(instance.context);
        }
    }

    /**
     * On a matching row, the content is added both to the total bucket and to its own bucket. With
     * no row or no permission, the result is false.
     */
    public boolean registerFile(String path) {
        Cursor cursor = queryByPath(path);
        boolean success = false;
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getCount() == 0){
              return false;
            }
            MediaContent content = readMediaContent(cursor);
            contentCache.addContent("self.bucket.total", content);
            contentCache.addContent(content.getBucketId(), content);
            success = true;
            cursor.close();
        }
        return success;
    }

    public List<MediaFolder> getFolders() {
        return contentCache.getFolders();
    }

    /**
     * Does nothing unless MediaFilterConfig.enabled is set. The old task is only flagged as
     * cancelled and its last subscription disposed; because the executor has a single thread, the
     * new task starts only after the old run returns.
     */
    private void startCrawl(List folders) {
        if (!MediaFilterConfig.enabled) return;
        if (crawlTask != null) {
            crawlTask.cancel();
        }
        RxUtil.dispose(crawlResult);
        crawlTask = new CrawlTask(folders);
        executor.execute(crawlTask);
    }

    /**
     * The display name is the text after the last separator, so "a/b/c.jpg" gives "c.jpg"; the
     * directory part is replaced by the fixed Pictures path. IS_PENDING stays 1 while the bytes
     * are written and is set to 0 afterwards to publish the item. Bytes are taken from array()
     * index 0 up to limit, so the buffer needs a backing array, and its position is not used.
     */
    private void writeImageToMediaStore(String relativePath, ByteBuffer byteBuffer) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, relativePath.substring(relativePath.lastIndexOf(File.separator) + 1));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + AppInfo.getDirectoryName());

        Uri imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream imageOutputStream = context.getContentResolver().openOutputStream(imageUri, "w");
        imageOutputStream.write(byteBuffer.array(), 0, byteBuffer.limit());
        imageOutputStream.flush();
        imageOutputStream.close();

        ContentValues publishValues = new ContentValues();
        publishValues.put(MediaStore.Images.Media.IS_PENDING, 0);
        context.getContentResolver().update(imageUri, publishValues, null, null);
    }

    /**
     * relativePath is opened exactly as given and written from array index 0 up to the buffer's
     * limit.
     */
    private void writeFileLegacy(String relativePath, ByteBuffer byteBuffer) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(relativePath);
        outputStream.write(byteBuffer.array(), 0, byteBuffer.limit());
        outputStream.flush();
        outputStream.close();
    }


    /**
     * Runs on the executor and walks the folder list in order, loading each dirty folder into the
     * crawl lists.
     */
    private class CrawlTask implements Runnable {
        private List folders;
        private boolean cancelled = false;

        public CrawlTask(List folders) {
            this.folders = folders;
        }

        @Override
        public void run() {
            Log.d(TAG, "backgroundSubscribe: Crawling Start! " + Thread.currentThread().getName());
            long startTime = System.currentTimeMillis();
            for (MediaFolder folder : (List<MediaFolder>) folders) {
                // Cancellation and interruption are checked only between folders, so a folder
                // whose load has already started is not stopped here.
                if (Thread.currentThread().isInterrupted() || cancelled)
                    break;
                if (folder.isDirty()) {
                    // Each dirty folder overwrites crawlResult, so only the last subscription is
                    // kept for startCrawl to dispose.
                    crawlResult = loadContentForCrawl(folder).subscribe(
                            content -> {
                            },
                            throwable -> onError(throwable),
                            () -> {
                            });
                }
            }
            Log.d(TAG, "backgroundSubscribe: " + "CONSUMED TIME" + " " + ((System.currentTimeMillis() - startTime) / 1000f) + "s " + cancelled);
        }

        private synchronized void cancel() {
            cancelled = true;
        }

        /**
         * A load error sets the cancel flag, so the folders left in the list are skipped.
         */
        private void onError(Throwable e) {
            Log.e(TAG, "run: " + e.getMessage());
            cancel();
        }
    }
}
