/*
 * Gives typed access to the views of activity_sky_result: frames arranged around a content area, a
 * toolbar with a close button, a Guideline, a divider and a SkyResultView. inflate inflates the
 * layout and passes the root to bind. bind looks up twelve children by ID in a fixed order and
 * throws, naming the first absent. It also exposes the root as mainLayout, so getRoot and
 * mainLayout are the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;
import com.dorvira.picnic.ui.common.SkyResultView;

public final class SkyResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View overlayView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final View dividerView;

  @NonNull
  public final FrameLayout leftFrame;

  @NonNull
  public final FrameLayout rightFrame;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final FrameLayout bottomFrame;

  @NonNull
  public final ConstraintLayout toolbarLayout;

  @NonNull
  public final FrameLayout topFrame;

  /**
   * Set from the root cast in bind, not from an ID lookup, so it can never cause the missing-view
   * error.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  /**
   * The layout must declare SkyResultView or a subclass under a_s_wrapper_s_r_view, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SkyResultView skyResultView;

  @NonNull
  public final FrameLayout resultFrame;

  /**
   * Private, so a SkyResultBinding exists only once bind has found all twelve children.
   */
  private SkyResultBinding(@NonNull ConstraintLayout rootView, @NonNull View overlayView,
      @NonNull FrameLayout contentFrame, @NonNull Guideline guideline, @NonNull View dividerView,
      @NonNull FrameLayout leftFrame, @NonNull FrameLayout rightFrame,
      @NonNull ImageButton closeButton, @NonNull FrameLayout bottomFrame,
      @NonNull ConstraintLayout toolbarLayout, @NonNull FrameLayout topFrame,
      @NonNull ConstraintLayout mainLayout, @NonNull SkyResultView skyResultView,
      @NonNull FrameLayout resultFrame) {
    this.rootView = rootView;
    this.overlayView = overlayView;
    this.contentFrame = contentFrame;
    this.guideline = guideline;
    this.dividerView = dividerView;
    this.leftFrame = leftFrame;
    this.rightFrame = rightFrame;
    this.closeButton = closeButton;
    this.bottomFrame = bottomFrame;
    this.toolbarLayout = toolbarLayout;
    this.topFrame = topFrame;
    this.mainLayout = mainLayout;
    this.skyResultView = skyResultView;
    this.resultFrame = resultFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the root's layout width and height attributes give no LayoutParams until
   * the view is attached.
   */
  @NonNull
  public static SkyResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated with attach false, so the inflater returns the layout's root. If
   * attachToParent is true, the root is added to parent afterwards, which must then be non-null.
   */
  @NonNull
  public static SkyResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_sky_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SkyResultBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Each ID is stored before its lookup. For example, if a_s_r_toolbar is absent, the block
    // exits with id equal to that ID, and a_s_r_top, the SkyResultView and a_s_r_result are never
    // searched.
    missingId: {
      id = R.id.a_s_r_view_border;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.a_s_r_content;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.a_s_r_guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.a_s_r_view_divider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.a_s_r_left;
      FrameLayout leftFrame = ViewBindings.findChildViewById(rootView, id);
      if (leftFrame == null) {
        break missingId;
      }

      id = R.id.a_s_r_right;
      FrameLayout rightFrame = ViewBindings.findChildViewById(rootView, id);
      if (rightFrame == null) {
        break missingId;
      }

      id = R.id.a_s_r_button_close;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.a_s_r_bottom;
      FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomFrame == null) {
        break missingId;
      }

      id = R.id.a_s_r_toolbar;
      ConstraintLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.a_s_r_top;
      FrameLayout topFrame = ViewBindings.findChildViewById(rootView, id);
      if (topFrame == null) {
        break missingId;
      }

      // This is the root cast, not a lookup. id still holds a_s_r_top here, and it is reassigned
      // before the next possible break.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.a_s_wrapper_s_r_view;
      SkyResultView skyResultView = ViewBindings.findChildViewById(rootView, id);
      if (skyResultView == null) {
        break missingId;
      }

      // The same ID is the third frame in FrameStackBinding, so code that finds views by this ID
      // may be working with either layout.
      id = R.id.a_s_r_result;
      FrameLayout resultFrame = ViewBindings.findChildViewById(rootView, id);
      if (resultFrame == null) {
        break missingId;
      }

      // Passes the root twice, as the binding's root and as mainLayout. The cast fails with
      // ClassCastException if the root is not a ConstraintLayout.
      return new SkyResultBinding((ConstraintLayout) rootView, overlayView, contentFrame, guideline,
          dividerView, leftFrame, rightFrame, closeButton, bottomFrame, toolbarLayout, topFrame,
          mainLayout, skyResultView, resultFrame);
    }
    // Reached only through a break. getResourceName expands id to its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
