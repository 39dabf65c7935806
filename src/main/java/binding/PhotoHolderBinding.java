/*
 * A view binding for the photo page holder. inflate builds the layout, and bind looks up the
 * image, the error text and the progress bar by id and returns them as typed fields. Every view is
 * required: bind throws on the first one missing, and the root must be a FrameLayout.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;
import com.dorvira.picnic.ui.photo.common.pager.PhotoImageView;

/**
 * Binding for R.layout.photo_holder.
 */
public final class PhotoHolderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PhotoImageView photoPhotoImage;

  @NonNull
  public final TextView photoError;

  @NonNull
  public final ProgressBar photoLoading;

  private PhotoHolderBinding(@NonNull FrameLayout rootView, @NonNull PhotoImageView photoPhotoImage, @NonNull TextView photoError, @NonNull ProgressBar photoLoading) {
    this.rootView = rootView;
    this.photoPhotoImage = photoPhotoImage;
    this.photoError = photoError;
    this.photoLoading = photoLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root the parent's layout params;
    // addView then attaches it when asked.
    View root = inflater.inflate(R.layout.photo_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoHolderBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block keeps the id being looked up; a missing view breaks out with id still
    // holding that view's id.
    missingId: {
      id = R.id.photo_photo_image;
      PhotoImageView photoPhotoImage = ViewBindings.findChildViewById(rootView, id);
      if (photoPhotoImage == null) {
        break missingId;
      }

      id = R.id.photo_error;
      TextView photoError = ViewBindings.findChildViewById(rootView, id);
      if (photoError == null) {
        break missingId;
      }

      id = R.id.photo_loading;
      ProgressBar photoLoading = ViewBindings.findChildViewById(rootView, id);
      if (photoLoading == null) {
        break missingId;
      }

      // A root other than a FrameLayout fails this cast with ClassCastException.
      return new PhotoHolderBinding((FrameLayout) rootView, photoPhotoImage, photoError, photoLoading);
    }
    // The message carries the resource name of the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
