/*
 * Inflates the activity_photo layout, a FrameLayout root with seven FrameLayout children and one
 * ImageView, and holds a typed reference to each. inflate always delegates to bind. bind looks up
 * the eight children in a fixed order and returns a binding only when all are present, otherwise
 * throwing a NullPointerException for the first missing id. Four of the containers are found under
 * ids ending in _fragment, one under banner_container, and three under ids starting with mrec_.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;

/**
 * Binding for R.layout.activity_photo.
 */
public final class PhotoActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Field names end in Container while the ids end in _fragment: topMenuContainer comes from
   * top_fragment, and the pager, center and bottom fields follow the same pattern.
   */
  @NonNull
  public final FrameLayout topMenuContainer;

  @NonNull
  public final FrameLayout pagerContainer;

  @NonNull
  public final FrameLayout centerMenuContainer;

  @NonNull
  public final FrameLayout bottomMenuContainer;

  @NonNull
  public final FrameLayout bannerContainer;

  /**
   * mrecOverlay, mrecContainer and mrecCloseButton are separate lookups; bind does not check how
   * they are nested.
   */
  @NonNull
  public final FrameLayout mrecOverlay;

  @NonNull
  public final FrameLayout mrecContainer;

  @NonNull
  public final ImageView mrecCloseButton;

  /**
   * Seven parameters are FrameLayout, so a swapped argument compiles; the call in bind must keep
   * this order.
   */
  private PhotoActivityBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout topMenuContainer, @NonNull FrameLayout pagerContainer, @NonNull FrameLayout centerMenuContainer, @NonNull FrameLayout bottomMenuContainer, @NonNull FrameLayout bannerContainer, @NonNull FrameLayout mrecOverlay, @NonNull FrameLayout mrecContainer, @NonNull ImageView mrecCloseButton) {
    this.rootView = rootView;
    this.topMenuContainer = topMenuContainer;
    this.pagerContainer = pagerContainer;
    this.centerMenuContainer = centerMenuContainer;
    this.bottomMenuContainer = bottomMenuContainer;
    this.bannerContainer = bannerContainer;
    this.mrecOverlay = mrecOverlay;
    this.mrecContainer = mrecContainer;
    this.mrecCloseButton = mrecCloseButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand; with attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoActivityBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so a break leaves id naming the view not found; a
    // layout missing only banner_container passes four lookups and reports banner_container.
    missingId: {
      id = R.id.top_fragment;
      FrameLayout topMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (topMenuContainer == null) {
        break missingId;
      }

      id = R.id.pager_fragment;
      FrameLayout pagerContainer = ViewBindings.findChildViewById(rootView, id);
      if (pagerContainer == null) {
        break missingId;
      }

      id = R.id.center_fragment;
      FrameLayout centerMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerMenuContainer == null) {
        break missingId;
      }

      id = R.id.bottom_fragment;
      FrameLayout bottomMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenuContainer == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.mrec_overlay;
      FrameLayout mrecOverlay = ViewBindings.findChildViewById(rootView, id);
      if (mrecOverlay == null) {
        break missingId;
      }

      id = R.id.mrec_container;
      FrameLayout mrecContainer = ViewBindings.findChildViewById(rootView, id);
      if (mrecContainer == null) {
        break missingId;
      }

      // The only ImageView child; a view of another class under mrec_close_button throws
      // ClassCastException at the assignment rather than the missing-view error.
      id = R.id.mrec_close_button;
      ImageView mrecCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (mrecCloseButton == null) {
        break missingId;
      }

      // All eight children were found; the root cast to FrameLayout is the last check.
      return new PhotoActivityBinding((FrameLayout) rootView, topMenuContainer, pagerContainer, centerMenuContainer, bottomMenuContainer, bannerContainer, mrecOverlay, mrecContainer, mrecCloseButton);
    }
    // getResourceName turns the numeric id into its resource name for the message, and throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
