/*
 * Describes one media item (an image, a video or a sentinel) and carries it across process
 * boundaries through Parcelable. Factory methods build either a real item, whose fields are filled
 * by the package-private setters, or a sentinel whose ids and paths all hold a fixed marker string
 * such as "self.error". Every setter ignores null strings and negative numbers, so a missing value
 * from a query or parcel leaves the earlier value in place. copy produces an independent object
 * marked cloned, and equals and hashCode agree on tag, id, path, both dates and orientation.
 */
package com.dorvira.camera_common.media.service;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaContent implements Parcelable {

    public static final Parcelable.Creator<MediaContent> CREATOR = new Parcelable.Creator<MediaContent>() {
        @Override
        public MediaContent createFromParcel(Parcel source) {
            // Reads fields in the order writeToParcel writes them, starting from an empty
            // sentinel, so a null string in the parcel leaves the "self.empty" marker in that
            // field. The supportable byte is 0 for true and -1 for false, so any byte other than
            // -1 reads as true. cloned is not sent and stays false.
            return MediaContent.withTag(MediaContent.emptyContent(), MediaTags.ContentTag.valueOf(source.readString()))
                    .setBucketId(source.readString())
                    .setId(source.readString())
                    .setPath(source.readString())
                    .setParentPath(source.readString())
                    .setSupportable(source.readByte() != -1)
                    .setModifiedDate(source.readLong())
                    .setAddedDate(source.readLong())
                    .setOrientation(source.readInt());
        }

        @Override
        public MediaContent[] newArray(int size) {
            return new MediaContent[size];
        }
    };

    private static final String TAG = MediaTags.class.getSimpleName();

    private String bucketId;
    private long modifiedDate;
    private long addedDate;
    private String id;
    private int orientation;
    private String path;
    private String parentPath;
    private MediaTags.ContentTag tag;
    /**
     * True for images and videos from the factories; false for every sentinel.
     */
    private boolean supportable;
    /**
     * copy sets it true; the factories set it false.
     */
    private boolean cloned;

    private MediaContent() {
    }

    public static MediaContent create(MediaTags.ContentTag contentTag) {

        // Any other tag, including EMPTY, yields the empty sentinel.
        switch (contentTag) {
            case IMAGE:
                return createImage();
            case VIDEO:
                return createVideo();
            case ERROR:
                return createError();
            case GHOST:
                return createGhost();
        }

        return createEmpty();
    }

    /**
     * Used by CREATOR to set the tag from outside, since setTag is private.
     */
    static MediaContent withTag(MediaContent o, MediaTags.ContentTag tag) {
        return o.setTag(tag);
    }

    static MediaContent emptyContent() {
        return createEmpty();
    }

    private MediaContent setTag(MediaTags.ContentTag tag) {
        this.tag = tag;
        return this;
    }

    private static MediaContent createEmpty() {
        return new MediaContent()
                .setTag(MediaTags.ContentTag.EMPTY)
                .setId("self.empty")
                .setBucketId("self.empty")
                .setPath("self.empty")
                .setParentPath("self.empty")
                .setSupportable(false)
                .setCloned(false);
    }

    private static MediaContent createError() {
        return new MediaContent()
                .setTag(MediaTags.ContentTag.ERROR)
                .setId("self.error")
                .setBucketId("self.error")
                .setPath("self.error")
                .setParentPath("self.error")
                .setSupportable(false)
                .setCloned(false);
    }

    private static MediaContent createGhost() {
        return new MediaContent()
                .setTag(MediaTags.ContentTag.GHOST)
                .setId("self.ghost")
                .setBucketId("self.ghost")
                .setPath("self.ghost")
                .setParentPath("self.ghost")
                .setSupportable(false)
                .setCloned(false);
    }

    /**
     * Real items start with a null id and path, so both must be set before equals or hashCode is
     * called, because those methods dereference them.
     */
    private static MediaContent createImage() {
        return new MediaContent()
                .setTag(MediaTags.ContentTag.IMAGE)
                .setSupportable(true);
    }

    private static MediaContent createVideo() {
        return new MediaContent()
                .setTag(MediaTags.ContentTag.VIDEO)
                .setSupportable(true);
    }

    /**
     * Null paths are skipped so a chained build can pass a query value straight through.
     */
    MediaContent setPath(String path) {
        if (path == null) {
            return this;
        }

        this.path = path;
        return this;
    }

    MediaContent setSupportable(boolean supportable) {
        this.supportable = supportable;
        return this;
    }

    MediaContent setAddedDate(long addedDate) {
        // Negative dates are dropped, leaving the old value, which is 0 on a fresh item.
        if (addedDate < 0) {
            return this;
        }

        this.addedDate = addedDate;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    MediaContent setBucketId(String bucketId) {
        if (bucketId == null) {
            return this;
        }

        this.bucketId = bucketId;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only tag, id, path, the two dates and orientation; bucket id, parent path and
        // the two flags do not affect equality, so a copy equals its source.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaContent that = (MediaContent) o;

        if (modifiedDate != that.modifiedDate) return false;
        if (addedDate != that.addedDate) return false;
        if (orientation != that.orientation) return false;
        if (tag != that.tag) return false;
        if (!id.equals(that.id)) return false;
        return path.equals(that.path);
    }

    MediaContent setCloned(boolean cloned) {
        this.cloned = cloned;
        return this;
    }

    MediaContent copy() {
        // Starts from the empty sentinel, so any null string field in the source comes out as
        // "self.empty" in the copy rather than null; the result is marked cloned.
        return createEmpty()
                .setId(id)
                .setBucketId(bucketId)
                .setTag(tag)
                .setPath(path)
                .setParentPath(parentPath)
                .setOrientation(orientation)
                .setModifiedDate(modifiedDate)
                .setAddedDate(addedDate)
                .setSupportable(supportable)
                .setCloned(true);
    }

    @Override
    public int hashCode() {
        int result = tag.hashCode();
        result = 31 * result + id.hashCode();
        result = 31 * result + path.hashCode();
        // Folds each long into an int by XOR of its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (modifiedDate ^ (modifiedDate >>> 32));
        result = 31 * result + (int) (addedDate ^ (addedDate >>> 32));
        result = 31 * result + orientation;
        return result;
    }

    public long getAddedDate() {
        return addedDate;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getId() {
        return id;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getParentPath() {
        return parentPath;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "MediaContent{" +
                "mTag=" + tag +
                ", mId='" + id + '\'' +
                ", mBucketId='" + bucketId + '\'' +
                ", mPath='" + path + '\'' +
                ", mParentPath='" + parentPath + '\'' +
                ", mModifiedDate=" + modifiedDate +
                ", mAddedDate=" + addedDate +
                ", mOrientation=" + orientation +
                ", mSupportable=" + supportable +
                ", mCloned=" + cloned +
                '}';
    }

    public MediaTags.ContentTag getTag() {
        return tag;
    }

    MediaContent setId(String id) {
        if (id == null) {
            return this;
        }

        this.id = id;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag.name());
        dest.writeString(bucketId);
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(parentPath);
        dest.writeByte((byte) (supportable ? 0 : -1));
        dest.writeLong(modifiedDate);
        dest.writeLong(addedDate);
        dest.writeInt(orientation);
    }

    MediaContent setModifiedDate(long modifiedDate) {
        if (modifiedDate < 0) {
            return this;
        }

        this.modifiedDate = modifiedDate;
        return this;
    }

    MediaContent setOrientation(int orientation) {
        // A negative orientation is ignored, so the field keeps its previous value, which is 0 on
        // a fresh item.
        if (orientation < 0) {
            return this;
        }

        this.orientation = orientation;
        return this;
    }

    MediaContent setParentPath(String parentPath) {
        if (parentPath == null) {
            return this;
        }

        this.parentPath = parentPath;
        return this;
    }
}
