/*
 * Holds the process-wide media kind and enabled flag, which applyConfig overwrites from a builder;
 * MediaQuery and MediaObserver read currentKind when they build queries and register.
 */
package com.dorvira.camera_common.media.service;

public abstract class MediaFilterConfig {

    static MediaKind currentKind = MediaKind.IMAGE;

    static boolean enabled = false;

    public static Builder builder() {
        return new Builder();
    }

    static void applyConfig(Builder builder) {
        if (builder == null) {
            return;
        }
        // A builder with no kind keeps the current one, but enabled is always taken from the
        // builder, so an untouched builder turns it off.
        currentKind = builder.getKind(builder) == null ?
                currentKind : builder.getKind(builder);

        enabled = builder.isEnabled(builder);
    }

    public enum MediaKind {
        IMAGE,
        VIDEO,
        ALL
    }

    public static class Builder {

        private boolean enabled;
        private MediaKind kind;

        private Builder() {
        }

        static boolean isEnabled(Builder config) {
            return config.enabled;
        }

        static MediaKind getKind(Builder config) {
            return config.kind;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setKind(MediaKind kind) {
            this.kind = kind;
            return this;
        }
    }

}
