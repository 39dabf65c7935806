/*
 * Builds the media-store query parameters for the current media kind: the files table URI, column
 * lists for folders and contents, sort orders, and a MEDIA_TYPE selection. getInstance caches one
 * instance and rebuilds it whenever MediaFilterConfig.currentKind has changed since it was built.
 * appendFilter and mergeArgs let callers add the kind filter to their own selection, and the two
 * must be used together so placeholders and arguments line up.
 */
package com.dorvira.camera_common.media.service;

import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

public class MediaQuery {

    static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * The files table holds images and videos together, so the MEDIA_TYPE selection is what
     * narrows results to the current kind.
     */
    static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    static final String IMAGE_TYPE = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
    static final String VIDEO_TYPE = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
    private static final Uri defaultUri = FILES_URI;
    private static final String[] folderProjection = new String[]{
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.DATA,
    };
    private static final String[] contentProjection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.ORIENTATION,
    };
    final Uri baseUri = defaultUri;
    final String folderSortOrder = FileColumns.BUCKET_DISPLAY_NAME + " COLLATE NOCASE";
    /**
     * Newest added first; items added in the same second fall back to the higher id first.
     */
    final String contentSortOrder = FileColumns.DATE_ADDED + " DESC, " + FileColumns._ID + " DESC";
    final String[] folderColumns = folderProjection;
    final String[] contentColumns = contentProjection;
    final MediaFilterConfig.MediaKind kind;
    final String selection;
    final String[] selectionArgs;
    final String filterSelection;
    final String[] filterArgs;
    private static MediaQuery cached;

    private MediaQuery(MediaFilterConfig.MediaKind kind, String selection, String[] selectionArgs, String filterSelection, String[] filterArgs) {
        this.kind = kind;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.filterSelection = filterSelection;
        this.filterArgs = filterArgs;
    }

    static MediaQuery getInstance() {
        // Rebuilt on a kind change so a config switch takes effect on the next call; ALL falls to
        // default and matches both image and video types.
        if (cached == null || cached.kind != MediaFilterConfig.currentKind) {
            switch (MediaFilterConfig.currentKind) {
                case IMAGE:
                    cached = new MediaQuery(
                            MediaFilterConfig.currentKind,
                            FileColumns.MEDIA_TYPE + " IN (?)",
                            new String[]{IMAGE_TYPE},
                            FileColumns.MEDIA_TYPE + " IN (?)",
                            new String[]{IMAGE_TYPE}
                    );
                    break;
                case VIDEO:
                    cached = new MediaQuery(
                            MediaFilterConfig.currentKind,
                            FileColumns.MEDIA_TYPE + " IN (?)",
                            new String[]{VIDEO_TYPE},
                            FileColumns.MEDIA_TYPE + " IN (?)",
                            new String[]{VIDEO_TYPE}
                    );
                    break;
                default:
                    cached = new MediaQuery(
                            MediaFilterConfig.currentKind,
                            FileColumns.MEDIA_TYPE + " IN (?,?)",
                            new String[]{IMAGE_TYPE, VIDEO_TYPE},
                            FileColumns.MEDIA_TYPE + " IN (?,?)",
                            new String[]{IMAGE_TYPE, VIDEO_TYPE}
                    );
                    break;

            }

        }

        return cached;
    }

    public String appendFilter(String selection) {
        // Example: for IMAGE, "bucket_id = ?" becomes "bucket_id = ? AND media_type IN (?)", which
        // adds one placeholder that mergeArgs fills.
        return selection + " AND " + (filterSelection);
    }

    public String[] mergeArgs(String[] selectionArgs) {
        // Uses Kotlin's array plus, so caller args come first and filter args after, matching the
        // order in which appendFilter places the placeholders; for example, {"42"} under ALL
        // becomes {"42", IMAGE_TYPE, VIDEO_TYPE}.
        return kotlin.collections.ArraysKt.plus(selectionArgs, filterArgs);
    }
}
