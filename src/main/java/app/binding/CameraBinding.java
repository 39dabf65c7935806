/*
 * Holds typed references to the views of the camera layout, so callers reach them without repeated
 * id lookups. A caller either inflates R.layout.camera through one of the inflate overloads or
 * passes an already inflated root to bind. Both routes end in bind, which looks up every required
 * child by id in a fixed order and only then calls the private constructor. The references are
 * final fields set once at binding time and stay tied to that one view tree. The root must be a
 * ConstraintLayout, and each listed id must be found below it, or bind throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.camera_common.camera1.view.CameraViewEx;
import com.dorvira.picnic.R;
import com.dorvira.picnic.ui.common.VerticalSeekBar;
import com.dorvira.picnic.ui.home.camera.FocusImageView;
import com.dorvira.picnic.ui.home.camera.SkyCameraResultView;

/**
 * Field names do not always match the ids that fill them, so check bind for the id behind a field
 * before changing the layout XML.
 */
public final class CameraBinding implements ViewBinding {
    /**
     * Root of the bound tree, returned by getRoot; bind stores the same object in resultBar.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Filled from the child with id R.id.gridOverlay.
     */
    @NonNull
    public final View focusOverlay;

    /**
     * Filled from the child with id R.id.previewContainer.
     */
    @NonNull
    public final FrameLayout previewFrame;

    /**
     * Filled from the child with id R.id.topShade.
     */
    @NonNull
    public final View gridView;

    /**
     * Filled from the child with id R.id.bottomShade.
     */
    @NonNull
    public final View topBar;

    @NonNull
    public final Guideline guidelineTop;

    /**
     * Filled from the guideline with id R.id.guidelineStart.
     */
    @NonNull
    public final Guideline guidelineUpper;

    /**
     * Filled from the guideline with id R.id.guidelineEnd.
     */
    @NonNull
    public final Guideline guidelineLower;

    @NonNull
    public final FocusImageView focusImage;

    /**
     * Filled from the child with id R.id.toggleIcon.
     */
    @NonNull
    public final ImageView flashIcon;

    /**
     * Filled from the guideline with id R.id.guidelineInnerStart.
     */
    @NonNull
    public final Guideline guidelineLeft;

    /**
     * Filled from the guideline with id R.id.guidelineBottom.
     */
    @NonNull
    public final Guideline guidelineRight;

    /**
     * Filled from the child with id R.id.shutter_area.
     */
    @NonNull
    public final View shutterArea;

    /**
     * Filled from the guideline with id R.id.guidelineZoomTop.
     */
    @NonNull
    public final Guideline guidelineStartInner;

    /**
     * Filled from the guideline with id R.id.guidelineZoomBottom.
     */
    @NonNull
    public final Guideline guidelineEndInner;

    /**
     * Filled from the child with id R.id.zoomTrack, not from R.id.shutterButton.
     */
    @NonNull
    public final View shutterButton;

    /**
     * Filled from the child with id R.id.zoomLabel.
     */
    @NonNull
    public final TextView statusText;

    @NonNull
    public final CameraViewEx cameraView;

    @NonNull
    public final ConstraintLayout controlPanel;

    /**
     * Filled from the child with id R.id.sliderTrack; the view with id R.id.zoomTrack is held in
     * shutterButton instead.
     */
    @NonNull
    public final View zoomTrack;

    @NonNull
    public final VerticalSeekBar zoomSeekBar;

    /**
     * Filled from the child with id R.id.modeBar.
     */
    @NonNull
    public final ConstraintLayout bottomBar;

    /**
     * Filled from the child with id R.id.modeLabel.
     */
    @NonNull
    public final TextView timerText;

    /**
     * Filled from the child with id R.id.switchIcon.
     */
    @NonNull
    public final ImageView galleryIcon;

    /**
     * Filled from the child with id R.id.overlayContainer.
     */
    @NonNull
    public final FrameLayout galleryFrame;

    /**
     * Filled from the child with id R.id.bottomBar; the view with id R.id.modeBar is held in
     * bottomBar.
     */
    @NonNull
    public final ConstraintLayout modeBar;

    /**
     * Filled from the child with id R.id.shutterPanel.
     */
    @NonNull
    public final ConstraintLayout settingsBar;

    /**
     * Filled from the child with id R.id.timerLabel.
     */
    @NonNull
    public final TextView modeText;

    /**
     * Filled from the child with id R.id.ratioLabel.
     */
    @NonNull
    public final TextView countdownText;

    /**
     * Filled from the child with id R.id.gridContainer.
     */
    @NonNull
    public final FrameLayout overlayFrame;

    /**
     * Filled from the child with id R.id.shutterButton.
     */
    @NonNull
    public final View overlayView;

    /**
     * Not looked up by id: bind casts the root view into it, so it is the same object that getRoot
     * returns.
     */
    @NonNull
    public final ConstraintLayout resultBar;

    @NonNull
    public final SkyCameraResultView resultView;

    /**
     * Filled from the child with id R.id.hintView.
     */
    @NonNull
    public final View resultDivider;

    /**
     * Filled from the child with id R.id.bannerContainer.
     */
    @NonNull
    public final FrameLayout resultFrame;

    /**
     * Private, so instances come only from bind after every lookup has returned non-null; it only
     * stores each argument in the field of the same name.
     */
    private CameraBinding(@NonNull ConstraintLayout rootLayout,
        @NonNull View focusOverlay, @NonNull FrameLayout previewFrame, @NonNull View gridView,
        @NonNull View topBar, @NonNull Guideline guidelineTop, @NonNull Guideline guidelineUpper,
        @NonNull Guideline guidelineLower, @NonNull FocusImageView focusImage,
        @NonNull ImageView flashIcon, @NonNull Guideline guidelineLeft,
        @NonNull Guideline guidelineRight, @NonNull View shutterArea,
        @NonNull Guideline guidelineStartInner, @NonNull Guideline guidelineEndInner,
        @NonNull View shutterButton, @NonNull TextView statusText,
        @NonNull CameraViewEx cameraView, @NonNull ConstraintLayout controlPanel,
        @NonNull View zoomTrack, @NonNull VerticalSeekBar zoomSeekBar,
        @NonNull ConstraintLayout bottomBar, @NonNull TextView timerText,
        @NonNull ImageView galleryIcon, @NonNull FrameLayout galleryFrame,
        @NonNull ConstraintLayout modeBar, @NonNull ConstraintLayout settingsBar,
        @NonNull TextView modeText, @NonNull TextView countdownText,
        @NonNull FrameLayout overlayFrame, @NonNull View overlayView,
        @NonNull ConstraintLayout resultBar, @NonNull SkyCameraResultView resultView,
        @NonNull View resultDivider, @NonNull FrameLayout resultFrame) {
        this.rootLayout = rootLayout;
        this.focusOverlay = focusOverlay;
        this.previewFrame = previewFrame;
        this.gridView = gridView;
        this.topBar = topBar;
        this.guidelineTop = guidelineTop;
        this.guidelineUpper = guidelineUpper;
        this.guidelineLower = guidelineLower;
        this.focusImage = focusImage;
        this.flashIcon = flashIcon;
        this.guidelineLeft = guidelineLeft;
        this.guidelineRight = guidelineRight;
        this.shutterArea = shutterArea;
        this.guidelineStartInner = guidelineStartInner;
        this.guidelineEndInner = guidelineEndInner;
        this.shutterButton = shutterButton;
        this.statusText = statusText;
        this.cameraView = cameraView;
        this.controlPanel = controlPanel;
        this.zoomTrack = zoomTrack;
        this.zoomSeekBar = zoomSeekBar;
        this.bottomBar = bottomBar;
        this.timerText = timerText;
        this.galleryIcon = galleryIcon;
        this.galleryFrame = galleryFrame;
        this.modeBar = modeBar;
        this.settingsBar = settingsBar;
        this.modeText = modeText;
        this.countdownText = countdownText;
        this.overlayFrame = overlayFrame;
        this.overlayView = overlayView;
        this.resultBar = resultBar;
        this.resultView = resultView;
        this.resultDivider = resultDivider;
        this.resultFrame = resultFrame;
    }

    /**
     * Returns the tree root, which is also resultBar; this is the view to hand to setContentView
     * or a parent.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * With no parent, the inflater cannot turn the root's layout attributes into LayoutParams, and
     * the result stays detached until the caller adds it somewhere.
     */
    @NonNull
    public static CameraBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CameraBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false even when attaching, so the inflater only uses parent to build the root's
        // LayoutParams; the actual attach is the addView below.
        View root = inflater.inflate(R.layout.camera, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Example: if the layout lacks R.id.topShade, the gridOverlay and previewContainer lookups
     * succeed, the third lookup returns null, id still holds R.id.topShade, and the exception
     * message carries that id's resource name; later ids are never checked.
     */
    @NonNull
    public static CameraBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out with its id.
        int id;
        missingId: {
            // Each id is assigned before its lookup, so at a break it names exactly the lookup
            // that failed.
            id = R.id.gridOverlay;
            View focusOverlay = ViewBindings.findChildViewById(rootView, id);
            if (focusOverlay == null) {
                break missingId;
            }

            id = R.id.previewContainer;
            FrameLayout previewFrame = ViewBindings.findChildViewById(rootView, id);
            if (previewFrame == null) {
                break missingId;
            }

            id = R.id.topShade;
            View gridView = ViewBindings.findChildViewById(rootView, id);
            if (gridView == null) {
                break missingId;
            }

            id = R.id.bottomShade;
            View topBar = ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            id = R.id.guidelineTop;
            Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
            if (guidelineTop == null) {
                break missingId;
            }

            id = R.id.guidelineStart;
            Guideline guidelineUpper = ViewBindings.findChildViewById(rootView, id);
            if (guidelineUpper == null) {
                break missingId;
            }

            id = R.id.guidelineEnd;
            Guideline guidelineLower = ViewBindings.findChildViewById(rootView, id);
            if (guidelineLower == null) {
                break missingId;
            }

            id = R.id.focusImage;
            FocusImageView focusImage = ViewBindings.findChildViewById(rootView, id);
            if (focusImage == null) {
                break missingId;
            }

            id = R.id.toggleIcon;
            ImageView flashIcon = ViewBindings.findChildViewById(rootView, id);
            if (flashIcon == null) {
                break missingId;
            }

            id = R.id.guidelineInnerStart;
            Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
            if (guidelineLeft == null) {
                break missingId;
            }

            id = R.id.guidelineBottom;
            Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
            if (guidelineRight == null) {
                break missingId;
            }

            id = R.id.shutter_area;
            View shutterArea = ViewBindings.findChildViewById(rootView, id);
            if (shutterArea == null) {
                break missingId;
            }

            id = R.id.guidelineZoomTop;
            Guideline guidelineStartInner = ViewBindings.findChildViewById(rootView, id);
            if (guidelineStartInner == null) {
                break missingId;
            }

            id = R.id.guidelineZoomBottom;
            Guideline guidelineEndInner = ViewBindings.findChildViewById(rootView, id);
            if (guidelineEndInner == null) {
                break missingId;
            }

            id = R.id.zoomTrack;
            View shutterButton = ViewBindings.findChildViewById(rootView, id);
            if (shutterButton == null) {
                break missingId;
            }

            id = R.id.zoomLabel;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.cameraView;
            CameraViewEx cameraView = ViewBindings.findChildViewById(rootView, id);
            if (cameraView == null) {
                break missingId;
            }

            id = R.id.controlPanel;
            ConstraintLayout controlPanel = ViewBindings.findChildViewById(rootView, id);
            if (controlPanel == null) {
                break missingId;
            }

            id = R.id.sliderTrack;
            View zoomTrack = ViewBindings.findChildViewById(rootView, id);
            if (zoomTrack == null) {
                break missingId;
            }

            id = R.id.zoomSeekBar;
            VerticalSeekBar zoomSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (zoomSeekBar == null) {
                break missingId;
            }

            id = R.id.modeBar;
            ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }

            id = R.id.modeLabel;
            TextView timerText = ViewBindings.findChildViewById(rootView, id);
            if (timerText == null) {
                break missingId;
            }

            id = R.id.switchIcon;
            ImageView galleryIcon = ViewBindings.findChildViewById(rootView, id);
            if (galleryIcon == null) {
                break missingId;
            }

            id = R.id.overlayContainer;
            FrameLayout galleryFrame = ViewBindings.findChildViewById(rootView, id);
            if (galleryFrame == null) {
                break missingId;
            }

            id = R.id.bottomBar;
            ConstraintLayout modeBar = ViewBindings.findChildViewById(rootView, id);
            if (modeBar == null) {
                break missingId;
            }

            id = R.id.shutterPanel;
            ConstraintLayout settingsBar = ViewBindings.findChildViewById(rootView, id);
            if (settingsBar == null) {
                break missingId;
            }

            id = R.id.timerLabel;
            TextView modeText = ViewBindings.findChildViewById(rootView, id);
            if (modeText == null) {
                break missingId;
            }

            id = R.id.ratioLabel;
            TextView countdownText = ViewBindings.findChildViewById(rootView, id);
            if (countdownText == null) {
                break missingId;
            }

            id = R.id.gridContainer;
            FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
            if (overlayFrame == null) {
                break missingId;
            }

            id = R.id.shutterButton;
            View overlayView = ViewBindings.findChildViewById(rootView, id);
            if (overlayView == null) {
                break missingId;
            }

            // Cast, not looked up, so it cannot be reported as missing; a root that is not a
            // ConstraintLayout throws ClassCastException here, before the last three lookups run.
            ConstraintLayout resultBar = (ConstraintLayout) rootView;

            id = R.id.resultView;
            SkyCameraResultView resultView = ViewBindings.findChildViewById(rootView, id);
            if (resultView == null) {
                break missingId;
            }

            id = R.id.hintView;
            View resultDivider = ViewBindings.findChildViewById(rootView, id);
            if (resultDivider == null) {
                break missingId;
            }

            id = R.id.bannerContainer;
            FrameLayout resultFrame = ViewBindings.findChildViewById(rootView, id);
            if (resultFrame == null) {
                break missingId;
            }

            // The root is cast again for the root field, so rootLayout and resultBar refer to one
            // object.
            return new CameraBinding((ConstraintLayout) rootView, focusOverlay, previewFrame,
                    gridView, topBar, guidelineTop, guidelineUpper, guidelineLower, focusImage,
                    flashIcon, guidelineLeft, guidelineRight, shutterArea, guidelineStartInner,
                    guidelineEndInner, shutterButton, statusText, cameraView, controlPanel, zoomTrack,
                    zoomSeekBar, bottomBar, timerText, galleryIcon, galleryFrame, modeBar, settingsBar,
                    modeText, countdownText, overlayFrame, overlayView, resultBar, resultView,
                    resultDivider, resultFrame);
        }
        // Reached only through a break; getResourceName turns the numeric id into its
        // package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning keeps callers from ever receiving a partly bound instance.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
