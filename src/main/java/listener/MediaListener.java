/*
 * onRegistered fires after registration and onMediaChanged after each later change; allFolder
 * tells a full folder rescan from a narrower change.
 */
package listener;

/** Told by MediaManager when it is registered and, on the main thread, when the media store changed. */
public interface MediaListener {
    void onRegistered();

    /** allFolder: the folder list itself was rescanned. */
    void onMediaChanged(boolean allFolder);
}
