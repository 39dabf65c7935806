/*
 * Declares the display side of a camera screen, extending the feedback contract. It covers preview
 * and grid visibility, the top and bottom covers and rectangles that frame and crop the preview,
 * filter, exposure, flash and timer controls, loading and result states, screen wake and touch
 * input. Only signatures are given, so call order and threading are left to the implementing view.
 */
package com.dorvira.picnic.ui.home.camera;

import app.base.FeedbackView;

import app.ui.animation.PageDirection;

import android.graphics.Rect;

import com.dorvira.picnic.model.filter.Filter;

public interface CameraView extends FeedbackView {
    void applyFilter(Filter filter);

    /**
     * Callers pass start and end Runnables to order their own work around the move; the
     * contract does not say whether null is accepted.
     */
    void moveTopCover(int y, boolean animated, Runnable start, Runnable end);

    void playCaptureFlash();

    void moveExposureLabel();

    void enableTouch();

    void showExposureSlider();

    /**
     * Takes the same start and end callback pair as moveTopCover, but for the lower cover.
     */
    void moveBottomCover(int y, boolean animated, Runnable startCallback,
                                   Runnable endCallback);

    void setTopCoverHeight(int height);

    void setCropRect(Rect rect);

    void setBottomCoverHeight(int height);

    void setFlashEnabled(boolean enabled);

    void showTimerLabel(int seconds, boolean withUnit);

    void setFocusArea(Rect area);

    void showSkyResult(boolean visible);

    void animateFilterLabels(PageDirection direction);

    void setPreviewArea(Rect area);

    void setSkyResultLoading(boolean loading);

    void hideExposureSlider(boolean animated);

    void setExposureSliderStyle(boolean enabled);

    void showExposureValue(float level);

    /**
     * Paired with keepScreenOn.
     */
    void clearKeepScreenOn();

    void keepScreenOn();

    void showGrid();

    void disableTouch();

    void showPreview();

    void hideGrid();

    void showError();

    void hidePreview();

    void showInterstitialAd();
}
