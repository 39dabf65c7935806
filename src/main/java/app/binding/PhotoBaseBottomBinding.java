/*
 * Inflates the photo_base_bottom layout, a ConstraintLayout with five Guidelines, a filter
 * ImageView, a SaveView and a TextView, and holds typed references to them. The root is exposed
 * twice, through getRoot and through the public container field. inflate always delegates to bind,
 * which finds the children in a fixed order and throws for the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;
import com.dorvira.picnic.ui.photo.common.SaveView;

/**
 * Binding for R.layout.photo_base_bottom.
 */
public final class PhotoBaseBottomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root itself, not a looked-up child; bind never searches for a container id.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Guideline panelGuideline;

  @NonNull
  public final Guideline collapsedStart;

  @NonNull
  public final Guideline collapsedEnd;

  @NonNull
  public final Guideline expandedStart;

  @NonNull
  public final Guideline expandedEnd;

  @NonNull
  public final ImageView filterIcon;

  /**
   * bind requires the view under save_icon to be a SaveView or a subclass.
   */
  @NonNull
  public final SaveView saveIcon;

  /**
   * Typed TextView, unlike filterIcon; the view under share_icon must be a TextView or a subclass
   * or the assignment throws ClassCastException.
   */
  @NonNull
  public final TextView shareIcon;

  /**
   * container has no parameter and is filled from rootView. Five adjacent Guideline parameters
   * mean a swapped argument compiles without error.
   */
  private PhotoBaseBottomBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline panelGuideline, @NonNull Guideline collapsedStart, @NonNull Guideline collapsedEnd, @NonNull Guideline expandedStart, @NonNull Guideline expandedEnd, @NonNull ImageView filterIcon, @NonNull SaveView saveIcon, @NonNull TextView shareIcon) {
    this.rootView = rootView;
    // Both fields point to one object, so container and getRoot always return the same view.
    this.container = rootView;
    this.panelGuideline = panelGuideline;
    this.collapsedStart = collapsedStart;
    this.collapsedEnd = collapsedEnd;
    this.expandedStart = expandedStart;
    this.expandedEnd = expandedEnd;
    this.filterIcon = filterIcon;
    this.saveIcon = saveIcon;
    this.shareIcon = shareIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoBaseBottomBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoBaseBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand; with attachToParent true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.photo_base_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoBaseBottomBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run from panel_guideline to share_icon; the first null breaks out with id still
    // set to that view's id.
    missingId: {
      id = R.id.panel_guideline;
      Guideline panelGuideline = ViewBindings.findChildViewById(rootView, id);
      if (panelGuideline == null) {
        break missingId;
      }

      id = R.id.collapsed_start;
      Guideline collapsedStart = ViewBindings.findChildViewById(rootView, id);
      if (collapsedStart == null) {
        break missingId;
      }

      id = R.id.collapsed_end;
      Guideline collapsedEnd = ViewBindings.findChildViewById(rootView, id);
      if (collapsedEnd == null) {
        break missingId;
      }

      id = R.id.expanded_start;
      Guideline expandedStart = ViewBindings.findChildViewById(rootView, id);
      if (expandedStart == null) {
        break missingId;
      }

      id = R.id.expanded_end;
      Guideline expandedEnd = ViewBindings.findChildViewById(rootView, id);
      if (expandedEnd == null) {
        break missingId;
      }

      id = R.id.filter_icon;
      ImageView filterIcon = ViewBindings.findChildViewById(rootView, id);
      if (filterIcon == null) {
        break missingId;
      }

      id = R.id.save_icon;
      SaveView saveIcon = ViewBindings.findChildViewById(rootView, id);
      if (saveIcon == null) {
        break missingId;
      }

      id = R.id.share_icon;
      TextView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      // Reached only when all eight children were found; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new PhotoBaseBottomBinding((ConstraintLayout) rootView, panelGuideline, collapsedStart, collapsedEnd, expandedStart, expandedEnd, filterIcon, saveIcon, shareIcon);
    }
    // Builds the message from the id's resource name; an id unknown to these resources throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
