/*
 * Keeps the shared list of media folders and routes edits to the stored folder objects. Lookups go
 * by bucket id. A miss returns a cloned error folder whose bucket id is "self.error", and callers
 * test for that instead of null. Readers get copies: getFolders and snapshotContents build fresh
 * lists of clones, and methods that take a cloned folder map it back to the stored one by bucket
 * id. folderLock guards list access, contentLock guards folder contents, and changed records an
 * added folder until the next swapList.
 */
package com.dorvira.camera_common.media.service;

import java.util.ArrayList;
import java.util.List;

public class FolderStore {
    /**
     * Set by swapList to the list being replaced; currentList reads it while folders is null.
     */
    private List previousFolders;
    private List folders;
    private final Object contentLock = new Object();
    private final Object folderLock = new Object();
    private boolean changed;

    FolderStore(List folders) {
        this.folders = folders;
    }

    private void addFolder(MediaFolder folder) {
        synchronized (folderLock) {
            currentList().add(folder);
        }
        // Marks the list as edited, so the next updateFolders replaces the whole list rather than
        // merging into it.
        changed = true;
    }

    private MediaFolder resolveFolder(MediaFolder folder) {
        // A clone is looked up by bucket id so edits reach the stored folder; if none matches, the
        // edit goes to a throwaway error copy and is lost.
        return folder.isCloned() ? findFolder(folder.getBucketId()) : folder;
    }

    private MediaFolder errorFolder() {
        return MediaFolder.create(MediaTags.FolderTag.ERROR).copy();
    }

    private MediaFolder copyIfNamed(MediaFolder folder, String bucketId) {
        return folder.getBucketId().equals(bucketId) ?
                folder.copy() : MediaFolder.create(MediaTags.FolderTag.ERROR);
    }

    private List snapshotFolders(List folders) {
        List tempList = new ArrayList();

        for (MediaFolder folder : (List<MediaFolder>) folders) {
            // The id is compared with itself here, so each folder is copied, and the copies carry
            // empty content lists.
            tempList.add(copyIfNamed(folder, folder.getBucketId()));
        }

        return tempList;
    }

    void addContent(String bucketId, MediaContent newContent) {
        MediaFolder folder = findFolder(bucketId);

        // No stored folder has this id, so a new NORMAL folder is built from the content's parent
        // path and added before the content goes in.
        if (folder.getBucketId().equals("self.error")) {
            folder = MediaFolder.create(MediaTags.FolderTag.NORMAL)
                    .setBucketId(bucketId)
                    .setPath(newContent.getParentPath())
                    .setFirstImagePath(newContent.getPath());
            addFolder(folder);
        }

        synchronized (contentLock) {
            folder.addContent(newContent);
            folder.updateFirstImagePath();
        }
    }

    MediaFolder findFolder(String bucketId) {
        synchronized (folderLock) {
            if (bucketId == null) {
                return errorFolder();
            }
            for (MediaFolder folder : (List<MediaFolder>) currentList()) {
                if (folder.getBucketId().equals(bucketId)) {
                    return folder;
                }
            }
        }

        return errorFolder();
    }

    List snapshotContents(MediaFolder folder) {
        // A clone with no stored match resolves to an error copy, whose content list is empty, so
        // an empty list is returned.
        MediaFolder resolved = folder.isCloned() ? findFolder(folder.getBucketId()) : folder;

        List tempList = new ArrayList();

        synchronized (contentLock) {
            for (MediaContent content : (List<MediaContent>) resolved.getContents()) {
                tempList.add(content.copy());
            }
        }

        return tempList;
    }

    List getFolders() {
        synchronized (folderLock) {
            return snapshotFolders(currentList());
        }
    }

    /**
     * Falls back to the previous list while folders is null.
     */
    List currentList() {
        return folders == null ? previousFolders : folders;
    }

    void swapList(List newFolders) {
        // Keeps the replaced list so currentList can still answer if null is passed in; also
        // clears changed.
        previousFolders = folders;
        folders = newFolders;
        changed = false;
    }

    /**
     * If a folder was added since the last swap, the whole list is replaced. Otherwise only name,
     * first image path and count are merged into matching folders, and their loaded contents are
     * kept. A folder not yet stored is added.
     */
    void updateFolders(List newList) {
        if (changed) {
            swapList(newList);
        } else {
            for (MediaFolder newFolder : (List<MediaFolder>) newList) {
                // A new folder is added through addFolder, which sets changed, so the next call
                // swaps the whole list.
                MediaFolder folder = findFolder(newFolder.getBucketId());
                if (folder.getBucketId().equals("self.error")) {
                    addFolder(newFolder);
                    continue;
                }
                folder.setName(newFolder.getName());
                folder.setFirstImagePath(newFolder.getFirstImagePath());
                folder.setContentCount(newFolder.getContentCount());
            }
        }
    }

    void addToCrawl(MediaFolder source, MediaContent content) {
        resolveFolder(source).addToCrawlBuffer(content);
    }

    void flushCrawl(MediaFolder source) {
        resolveFolder(source).flushCrawlBuffer();
    }

    void clearCrawl(MediaFolder source) {
        resolveFolder(source).clearCrawlBuffer();
    }

    void addPending(MediaFolder source, MediaContent content) {
        resolveFolder(source).addPendingContent(content);
    }

    void flushPending(MediaFolder source) {
        resolveFolder(source).flushPendingContents();
    }

    void clearPending(MediaFolder source) {
        resolveFolder(source).clearPendingContents();
    }
}
