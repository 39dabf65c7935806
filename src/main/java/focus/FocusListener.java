/*
 * Callbacks for one tap-to-focus cycle; onFocusPosition carries the tapped point as integer x and
 * y.
 */
package focus;

/**
 * Tap-to-focus progress, shown by FocusImageView: the point, the start, then success or failure,
 * and hide.
 */
public interface FocusListener {
    void onFocusStart();

    void onFocusSuccess();

    void onFocusFailure();

    void onFocusHide();

    void onFocusPosition(int x, int y);
}
