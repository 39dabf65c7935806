/*
 * Holds typed references to the gallery layout's root ConstraintLayout and its six required
 * children, so callers don't repeat the lookups. Both inflate overloads lead to bind. bind looks
 * each child up by id in a fixed order. It then either builds the binding through the private
 * constructor or throws. The one-argument inflate passes a null parent and no attach. The
 * three-argument form always inflates unattached and adds the root to the parent itself when
 * asked.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;

/** Holds the views of R.layout.gallery, the gallery screen. */
public final class GalleryBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameTop;

  @NonNull
  public final LinearLayout permissionGuide;

  @NonNull
  public final TextView permissionTitle;

  @NonNull
  public final TextView permissionMessage;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final FrameLayout adViewContainer;

  private GalleryBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout frameTop, @NonNull LinearLayout permissionGuide, @NonNull TextView permissionTitle, @NonNull TextView permissionMessage, @NonNull FrameLayout adContainer, @NonNull FrameLayout adViewContainer) {
    this.rootView = rootView;
    this.frameTop = frameTop;
    this.permissionGuide = permissionGuide;
    this.permissionTitle = permissionTitle;
    this.permissionMessage = permissionMessage;
    this.adContainer = adContainer;
    this.adViewContainer = adViewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a parent, and because attachToParent
    // is false the null parent is never touched.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than the parent, which bind
    // needs for its cast. When the parent is non-null it still supplies layout params.
    View root = inflater.inflate(R.layout.gallery, parent, false);
    if (attachToParent) {
      // The parent must be non-null whenever attachToParent is true, or this call fails.
      parent.addView(root);
    }
    return bind(root);
  }

  /** Every child is required; the first one missing throws with its id name. */
  @NonNull
  public static GalleryBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block sends every failed lookup to the single throw below, and id still holds
    // the id that failed at that point.
    missingId: {
      id = R.id.frame_top;
      FrameLayout frameTop = ViewBindings.findChildViewById(rootView, id);
      if (frameTop == null) {
        break missingId;
      }

      id = R.id.permission_guide;
      LinearLayout permissionGuide = ViewBindings.findChildViewById(rootView, id);
      if (permissionGuide == null) {
        break missingId;
      }

      id = R.id.permission_title;
      TextView permissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionTitle == null) {
        break missingId;
      }

      id = R.id.permission_message;
      TextView permissionMessage = ViewBindings.findChildViewById(rootView, id);
      if (permissionMessage == null) {
        break missingId;
      }

      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.ad_view_container;
      FrameLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      // The cast requires the root of R.layout.gallery to be a ConstraintLayout, or it throws
      // ClassCastException.
      return new GalleryBinding((ConstraintLayout) rootView, frameTop, permissionGuide, permissionTitle, permissionMessage, adContainer, adViewContainer);
    }
    // getResourceName turns the failed numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
