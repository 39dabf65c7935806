/*
 * Tags marking folders and contents as real entries or as special markers such as error or empty.
 */
package com.dorvira.camera_common.media.service;

public abstract class MediaTags {

    public enum FolderTag {
        TOTAL,
        NORMAL,
        MARKED,
        ERROR,
        EMPTY,
    }

    public enum ContentTag {
        IMAGE,
        VIDEO,
        ERROR,
        EMPTY,
        GHOST
    }
}
