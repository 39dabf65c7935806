package com.dorvira.picnic.ui.home.camera;

import app.base.FeedbackView;

import app.ui.animation.PageDirection;

import android.graphics.Rect;

import com.dorvira.picnic.model.filter.Filter;

/**
 * Extends FeedbackView; all methods return void, so only the Runnable arguments report back to
 * callers.
 */
public interface CameraView extends FeedbackView {
    void applyFilter(Filter filter);

    /**
     * Callers pass start and end Runnables to order their own work around the page change; the
     * contract does not say whether null is accepted.
     */
    void animateToPage(int pageIndex, boolean smoothScroll, Runnable start, Runnable end);

    void focusCamera();

    void hideControls();

    void releaseCamera();

    void resetZoom();

    void scrollToPageWithCallbacks(int pageIndex, boolean smoothScroll, Runnable startCallback,
                                   Runnable endCallback);

    void setCameraOrientation(int orientation);

    void setCropRect(Rect rect);

    void setDisplayRotation(int rotation);

    void setFlashEnabled(boolean enabled);

    void setPageIndex(int page, boolean smooth);

    void setFocusArea(Rect area);

    void setGridVisible(boolean visible);

    void setOnCameraListener(PageDirection direction);

    void setPreviewArea(Rect area);

    void setRecording(boolean recording);

    void setShutterEnabled(boolean enabled);

    void setTouchEnabled(boolean enabled);

    void setZoomLevel(float level);

    void hideGrid();

    void hideProgress();

    void showLoading();

    void startPreview();

    void hidePreview();

    void openCamera();

    void showError();

    void switchCamera();

    void takePicture();
}
