/*
 * Represents one media bucket: its summary (name, path, first image path, expected count) plus the
 * loaded contents. contentCount is the expected number of items. contents takes over a crawl or
 * pending buffer only when that buffer holds exactly that many, and dirty marks a folder whose
 * loaded list does not match its count. Sentinel folders built by create carry marker strings in
 * every id and path field.
 */
package com.dorvira.camera_common.media.service;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MediaFolder {

    private static final String TAG = "d";

    private MediaTags.FolderTag tag;
    private String bucketId;
    private String name;
    private String path;
    private String firstImagePath;
    private List contents;
    private int contentCount;
    /**
     * True when the loaded list may not match contentCount; new folders start dirty.
     */
    private boolean dirty;

    private List crawlBuffer;
    private List pendingContents;
    private boolean loaded;

    private boolean cloned;

    private MediaFolder() {
    }

    public static MediaFolder create(MediaTags.FolderTag tag) {
        // MARKED and EMPTY both fall through to the empty sentinel, so create(MARKED) returns a
        // folder tagged EMPTY.
        switch (tag) {
            case TOTAL:
                return createTotal();
            case NORMAL:
                return createNormal();
            case ERROR:
                return createError();
        }

        return createEmpty();
    }

    private MediaFolder setDirty(boolean dirty) {
        this.dirty = dirty;
        return this;
    }

    private MediaFolder initLists() {
        contents = new ArrayList<>();
        pendingContents = new ArrayList<>();
        crawlBuffer = new ArrayList<>();
        return this;
    }

    private MediaFolder setTag(MediaTags.FolderTag tag) {
        this.tag = tag;
        return this;
    }

    private static MediaFolder createEmpty() {

        return new MediaFolder()
                .setTag(MediaTags.FolderTag.EMPTY)
                .initLists()
                .setBucketId("self.empty")
                .setName("self.empty")
                .setPath("self.empty")
                .setFirstImagePath("self.empty")
                .setDirty(true)
                .setCloned(false);
    }

    private static MediaFolder createError() {
        // Built from the empty sentinel so it gets fresh lists and dirty set; only its tag and
        // marker strings are then changed.
        return createEmpty()
                .setTag(MediaTags.FolderTag.ERROR)
                .setBucketId("self.error")
                .setName("self.error")
                .setPath("self.error")
                .setFirstImagePath("self.error");
    }

    private static MediaFolder createNormal() {
        return createEmpty().setTag(MediaTags.FolderTag.NORMAL);
    }

    private static MediaFolder createTotal() {
        return createEmpty()
                .setTag(MediaTags.FolderTag.TOTAL)
                .setBucketId("self.bucket.total")
                .setName("self.display_name.total")
                .setPath("self.path.total");
    }

    void clearCrawlBuffer() {
        // Replaced with a new list rather than cleared, since flushCrawlBuffer may have handed the
        // old list over to contents.
        crawlBuffer = new ArrayList<>();
    }

    void clearPendingContents() {
        pendingContents = new ArrayList<>();
    }

    void updateFirstImagePath() {
        if (!contents.isEmpty()) {
            // Since addContent inserts at index 0, this picks the most recently added item.
            firstImagePath = ((MediaContent) contents.get(0)).getPath();
        }
    }

    void flushCrawlBuffer() {
        // Example: with a count of 3, three buffered items become the new contents. With two
        // buffered and a contents size of 3, only a failure is logged and the buffer is kept. With
        // two buffered and a contents size of 0, the folder is marked dirty.
        if (crawlBuffer.size() == contentCount) {
            loaded = true;
            dirty = false;

            contents = crawlBuffer;
            crawlBuffer = new ArrayList<>();

            Log.d(TAG, "uploadCrawlBufferToContentList:" + " Success" + " " + path + " ? " + contentCount);
        } else {
            if (contents.size() != contentCount) {
                dirty = true;
            } else {
                Log.d(TAG, "uploadCrawlBufferToContentList: " + "FAIL!!!" + " " + path + " ? " + contentCount + " / " + crawlBuffer.size());
            }
        }
    }

    void flushPendingContents() {
        // Unlike the crawl path, a size mismatch leaves everything untouched, including dirty.
        if (pendingContents.size() == contentCount) {
            dirty = false;
            contents = pendingContents;
            pendingContents = new ArrayList<>();
        }
    }

    void addToCrawlBuffer(MediaContent content) {
        crawlBuffer.add(content);
    }

    void addContent(MediaContent content) {
        // Example: a folder counted at 5 with nothing loaded becomes count 6 and size 1, and is
        // dirty; a fully loaded one goes from 5 and 5 to 6 and 6 and stays clean.
        contentCount++;
        contents.add(0, content);
        dirty = contentCount != contents.size();
    }

    void addPendingContent(MediaContent content) {
        pendingContents.add(content);
    }

    MediaFolder setBucketId(String bucketId) {
        if (bucketId == null) {
            return this;
        }

        this.bucketId = bucketId;
        return this;
    }

    MediaFolder setCloned(boolean cloned) {
        this.cloned = cloned;
        return this;
    }

    MediaFolder setContentCount(int contentCount) {
        // Negative counts are ignored, so a copy or merge keeps the previous count.
        if (contentCount < 0) {
            return this;
        }

        this.contentCount = contentCount;
        return this;
    }

    MediaFolder copy() {
        // The copy gets fresh empty lists, so no contents travel with it; null strings come out as
        // the "self.empty" marker because the setters skip null.
        return createEmpty()
                .setTag(tag)
                .initLists()
                .setBucketId(bucketId)
                .setName(name)
                .setPath(path)
                .setFirstImagePath(firstImagePath)
                .setContentCount(contentCount)
                .setDirty(dirty)
                .setCloned(true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaFolder that = (MediaFolder) o;

        // Equality uses bucket id, first image path and count only, matching hashCode.
        if (contentCount != that.contentCount) return false;
        if (!bucketId.equals(that.bucketId)) return false;
        return firstImagePath.equals(that.firstImagePath);
    }

    @Override
    public int hashCode() {
        int result = bucketId.hashCode();
        result = 31 * result + firstImagePath.hashCode();
        result = 31 * result + contentCount;
        return result;
    }

    MediaFolder setFirstImagePath(String firstImagePath) {
        if (firstImagePath == null) {
            return this;
        }

        this.firstImagePath = firstImagePath;
        return this;
    }

    MediaFolder setName(String name) {
        if (name == null) {
            return this;
        }

        this.name = name;
        return this;
    }

    MediaFolder setPath(String path) {
        if (path == null) {
            return this;
        }

        this.path = path;
        return this;
    }

    public String getBucketId() {
        return bucketId;
    }

    public int getContentCount() {
        return contentCount;
    }

    List getContents() {
        return contents;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "MediaFolder{" +
                "mTag=" + tag +
                ", mBucketId='" + bucketId + '\'' +
                ", mFolderName='" + name + '\'' +
                ", mFolderPath='" + path + '\'' +
                ", mFirstContentImagePath='" + firstImagePath + '\'' +
                ", mContentList=" + contents +
                ", mContentCount=" + contentCount +
                ", mDirty=" + dirty +
                ", mCloned=" + cloned +
                '}';
    }

    public MediaTags.FolderTag getTag() {
        return tag;
    }

    public boolean isCloned() {
        return cloned;
    }

    public boolean isDirty() {
        return dirty;
    }
}
