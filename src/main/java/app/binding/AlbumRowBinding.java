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

/** Holds the views of R.layout.album_row, a row of the folder list; the root is the click area. */
public final class AlbumRowBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView thumbnailView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final ConstraintLayout clickArea;

  private AlbumRowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView thumbnailView, @NonNull TextView titleText, @NonNull TextView countText, @NonNull ConstraintLayout clickArea) {
    this.rootView = rootView;
    this.thumbnailView = thumbnailView;
    this.titleText = titleText;
    this.countText = countText;
    this.clickArea = clickArea;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.album_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Every child is required; the first one missing throws with its id name. */
  @NonNull
  public static AlbumRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.album_thumbnail;
      ImageView thumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailView == null) {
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

      return new AlbumRowBinding((ConstraintLayout) rootView, thumbnailView, titleText, countText, (ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
