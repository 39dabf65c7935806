package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;

/** Holds the views of R.layout.album_card, a folder card of the folder pager. */
public final class AlbumCardBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView thumbnailView;

  @NonNull
  public final ImageView errorView;

  @NonNull
  public final ImageView inferenceBadge;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView subtitleText;

  private AlbumCardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView thumbnailView, @NonNull ImageView errorView, @NonNull ImageView inferenceBadge, @NonNull TextView titleText, @NonNull TextView countText, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.thumbnailView = thumbnailView;
    this.errorView = errorView;
    this.inferenceBadge = inferenceBadge;
    this.titleText = titleText;
    this.countText = countText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.album_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Every child is required; the first one missing throws with its id name. */
  @NonNull
  public static AlbumCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.album_thumbnail;
      ImageView thumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailView == null) {
        break missingId;
      }

      id = R.id.album_error;
      ImageView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.album_inference_badge;
      ImageView inferenceBadge = ViewBindings.findChildViewById(rootView, id);
      if (inferenceBadge == null) {
        break missingId;
      }

      id = R.id.album_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.album_count;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.album_subtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      return new AlbumCardBinding((ConstraintLayout) rootView, thumbnailView, errorView, inferenceBadge, titleText, countText, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
