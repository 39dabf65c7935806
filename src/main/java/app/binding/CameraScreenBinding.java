/*
 * Gives typed access to the camera screen's views. inflate builds the tree from
 * R.layout.camera_screen and passes its root to bind. bind looks up each required view by id, in
 * field order, and hands them to the private constructor. The result is either a binding whose
 * fields are all non-null, or a NullPointerException naming the first id that could not be found.
 * The root is also stored as resultPanel, so getRoot() and resultPanel return the same
 * ConstraintLayout.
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

/** @noinspection ALL*/
public final class CameraScreenBinding implements ViewBinding {
  /**
   * Exposed only through getRoot(); bind also passes this same object as resultPanel.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View gridOverlay;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final View topShade;

  @NonNull
  public final View bottomShade;

  /**
   * Guideline views are ConstraintLayout anchor lines that are not drawn; other views are
   * positioned against them, so moving one moves whatever is constrained to it.
   */
  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final FocusImageView focusImage;

  @NonNull
  public final ImageView toggleIcon;

  @NonNull
  public final Guideline guidelineInnerStart;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final View divider;

  @NonNull
  public final Guideline guidelineZoomTop;

  @NonNull
  public final Guideline guidelineZoomBottom;

  @NonNull
  public final View zoomTrack;

  @NonNull
  public final TextView zoomLabel;

  /**
   * Typed as CameraViewEx, so the layout must declare that class (or a subclass) for the
   * cameraView id, or bind fails with a ClassCastException.
   */
  @NonNull
  public final CameraViewEx cameraView;

  @NonNull
  public final ConstraintLayout controlPanel;

  @NonNull
  public final View sliderTrack;

  @NonNull
  public final VerticalSeekBar zoomSeekBar;

  @NonNull
  public final ConstraintLayout modeBar;

  @NonNull
  public final TextView modeLabel;

  @NonNull
  public final ImageView switchIcon;

  @NonNull
  public final FrameLayout overlayContainer;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ConstraintLayout shutterPanel;

  @NonNull
  public final TextView timerLabel;

  @NonNull
  public final TextView ratioLabel;

  @NonNull
  public final FrameLayout gridContainer;

  @NonNull
  public final View shutterButton;

  /**
   * Not found by id: bind assigns the root itself here, so this field and getRoot() are one
   * object.
   */
  @NonNull
  public final ConstraintLayout resultPanel;

  @NonNull
  public final SkyCameraResultView resultView;

  @NonNull
  public final View hintView;

  @NonNull
  public final FrameLayout bannerContainer;

  private CameraScreenBinding(@NonNull ConstraintLayout rootView, @NonNull View gridOverlay,
      @NonNull FrameLayout previewContainer, @NonNull View topShade, @NonNull View bottomShade,
      @NonNull Guideline guidelineTop, @NonNull Guideline guidelineStart,
      @NonNull Guideline guidelineEnd, @NonNull FocusImageView focusImage,
      @NonNull ImageView toggleIcon, @NonNull Guideline guidelineInnerStart,
      @NonNull Guideline guidelineBottom, @NonNull View divider,
      @NonNull Guideline guidelineZoomTop, @NonNull Guideline guidelineZoomBottom,
      @NonNull View zoomTrack, @NonNull TextView zoomLabel, @NonNull CameraViewEx cameraView,
      @NonNull ConstraintLayout controlPanel, @NonNull View sliderTrack,
      @NonNull VerticalSeekBar zoomSeekBar, @NonNull ConstraintLayout modeBar,
      @NonNull TextView modeLabel, @NonNull ImageView switchIcon,
      @NonNull FrameLayout overlayContainer, @NonNull ConstraintLayout bottomBar,
      @NonNull ConstraintLayout shutterPanel, @NonNull TextView timerLabel,
      @NonNull TextView ratioLabel, @NonNull FrameLayout gridContainer,
      @NonNull View shutterButton, @NonNull ConstraintLayout resultPanel,
      @NonNull SkyCameraResultView resultView, @NonNull View hintView,
      @NonNull FrameLayout bannerContainer) {
    this.rootView = rootView;
    this.gridOverlay = gridOverlay;
    this.previewContainer = previewContainer;
    this.topShade = topShade;
    this.bottomShade = bottomShade;
    this.guidelineTop = guidelineTop;
    this.guidelineStart = guidelineStart;
    this.guidelineEnd = guidelineEnd;
    this.focusImage = focusImage;
    this.toggleIcon = toggleIcon;
    this.guidelineInnerStart = guidelineInnerStart;
    this.guidelineBottom = guidelineBottom;
    this.divider = divider;
    this.guidelineZoomTop = guidelineZoomTop;
    this.guidelineZoomBottom = guidelineZoomBottom;
    this.zoomTrack = zoomTrack;
    this.zoomLabel = zoomLabel;
    this.cameraView = cameraView;
    this.controlPanel = controlPanel;
    this.sliderTrack = sliderTrack;
    this.zoomSeekBar = zoomSeekBar;
    this.modeBar = modeBar;
    this.modeLabel = modeLabel;
    this.switchIcon = switchIcon;
    this.overlayContainer = overlayContainer;
    this.bottomBar = bottomBar;
    this.shutterPanel = shutterPanel;
    this.timerLabel = timerLabel;
    this.ratioLabel = ratioLabel;
    this.gridContainer = gridContainer;
    this.shutterButton = shutterButton;
    this.resultPanel = resultPanel;
    this.resultView = resultView;
    this.hintView = hintView;
    this.bannerContainer = bannerContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a parent and stays detached; the
    // caller must place it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false because inflating with true returns the parent instead of the
    // inflated root. The parent, if given, only supplies layout params here, and the attach is
    // done by hand below so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.camera_screen, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraScreenBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. When a lookup fails, this value is what the error
    // after the block reports.
    int id;
    // Any failed lookup breaks out of this labeled block to the throw that follows it; only
    // running through to the return at its end avoids the exception. Because lookups run in field
    // order, the first missing id is the one reported. For example, with both zoomLabel and
    // hintView absent, the message names zoomLabel.
    missingId: {
      id = R.id.gridOverlay;
      // findChildViewById searches the views under rootView for this id and returns null when none
      // match. The result is cast to the declared type on assignment, so a view with the right id
      // but the wrong class fails with ClassCastException, not with the missing-id message.
      View gridOverlay = ViewBindings.findChildViewById(rootView, id);
      if (gridOverlay == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      FrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.topShade;
      View topShade = ViewBindings.findChildViewById(rootView, id);
      if (topShade == null) {
        break missingId;
      }

      id = R.id.bottomShade;
      View bottomShade = ViewBindings.findChildViewById(rootView, id);
      if (bottomShade == null) {
        break missingId;
      }

      id = R.id.guidelineTop;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.guidelineEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.focusImage;
      FocusImageView focusImage = ViewBindings.findChildViewById(rootView, id);
      if (focusImage == null) {
        break missingId;
      }

      id = R.id.toggleIcon;
      ImageView toggleIcon = ViewBindings.findChildViewById(rootView, id);
      if (toggleIcon == null) {
        break missingId;
      }

      id = R.id.guidelineInnerStart;
      Guideline guidelineInnerStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineInnerStart == null) {
        break missingId;
      }

      id = R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.guidelineZoomTop;
      Guideline guidelineZoomTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineZoomTop == null) {
        break missingId;
      }

      id = R.id.guidelineZoomBottom;
      Guideline guidelineZoomBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineZoomBottom == null) {
        break missingId;
      }

      id = R.id.zoomTrack;
      View zoomTrack = ViewBindings.findChildViewById(rootView, id);
      if (zoomTrack == null) {
        break missingId;
      }

      id = R.id.zoomLabel;
      TextView zoomLabel = ViewBindings.findChildViewById(rootView, id);
      if (zoomLabel == null) {
        break missingId;
      }

      id = R.id.cameraView;
      // Custom view types such as CameraViewEx, VerticalSeekBar and SkyCameraResultView are
      // checked only by the assignment cast, like the framework types around them.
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
      View sliderTrack = ViewBindings.findChildViewById(rootView, id);
      if (sliderTrack == null) {
        break missingId;
      }

      id = R.id.zoomSeekBar;
      VerticalSeekBar zoomSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (zoomSeekBar == null) {
        break missingId;
      }

      id = R.id.modeBar;
      ConstraintLayout modeBar = ViewBindings.findChildViewById(rootView, id);
      if (modeBar == null) {
        break missingId;
      }

      id = R.id.modeLabel;
      TextView modeLabel = ViewBindings.findChildViewById(rootView, id);
      if (modeLabel == null) {
        break missingId;
      }

      id = R.id.switchIcon;
      ImageView switchIcon = ViewBindings.findChildViewById(rootView, id);
      if (switchIcon == null) {
        break missingId;
      }

      id = R.id.overlayContainer;
      FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlayContainer == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.shutterPanel;
      ConstraintLayout shutterPanel = ViewBindings.findChildViewById(rootView, id);
      if (shutterPanel == null) {
        break missingId;
      }

      id = R.id.timerLabel;
      TextView timerLabel = ViewBindings.findChildViewById(rootView, id);
      if (timerLabel == null) {
        break missingId;
      }

      id = R.id.ratioLabel;
      TextView ratioLabel = ViewBindings.findChildViewById(rootView, id);
      if (ratioLabel == null) {
        break missingId;
      }

      id = R.id.gridContainer;
      FrameLayout gridContainer = ViewBindings.findChildViewById(rootView, id);
      if (gridContainer == null) {
        break missingId;
      }

      id = R.id.shutterButton;
      View shutterButton = ViewBindings.findChildViewById(rootView, id);
      if (shutterButton == null) {
        break missingId;
      }

      // The root is taken as resultPanel by a cast rather than a lookup, so no missing-id check
      // covers it. A root that is not a ConstraintLayout fails here with ClassCastException.
      ConstraintLayout resultPanel = (ConstraintLayout) rootView;

      id = R.id.resultView;
      SkyCameraResultView resultView = ViewBindings.findChildViewById(rootView, id);
      if (resultView == null) {
        break missingId;
      }

      id = R.id.hintView;
      View hintView = ViewBindings.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      id = R.id.bannerContainer;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. Several neighbouring parameters share a type
      // (topShade and bottomShade are both View, and the guidelines are all Guideline), so
      // swapping two arguments would still compile but wire the wrong views to the fields.
      return new CameraScreenBinding((ConstraintLayout) rootView, gridOverlay, previewContainer,
          topShade, bottomShade, guidelineTop, guidelineStart, guidelineEnd, focusImage, toggleIcon,
          guidelineInnerStart, guidelineBottom, divider, guidelineZoomTop, guidelineZoomBottom,
          zoomTrack, zoomLabel, cameraView, controlPanel, sliderTrack, zoomSeekBar, modeBar,
          modeLabel, switchIcon, overlayContainer, bottomBar, shutterPanel, timerLabel, ratioLabel,
          gridContainer, shutterButton, resultPanel, resultView, hintView, bannerContainer);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // shows which view is absent rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
