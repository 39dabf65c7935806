/*
 * Inflates the photo_base_top layout, a FrameLayout with a close ImageView and a page counter
 * TextView, and binds both. inflate delegates to bind, which throws a NullPointerException naming
 * the first missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;

/**
 * Binding for R.layout.photo_base_top.
 */
public final class PhotoBaseTopBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView pageCounter;

  private PhotoBaseTopBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeButton, @NonNull TextView pageCounter) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.pageCounter = pageCounter;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoBaseTopBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoBaseTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand; with attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.photo_base_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoBaseTopBinding bind(@NonNull View rootView) {
    int id;
    // If close_button is missing, page_counter is never looked up, so only one missing id is ever
    // reported.
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.page_counter;
      TextView pageCounter = ViewBindings.findChildViewById(rootView, id);
      if (pageCounter == null) {
        break missingId;
      }

      // Both children were found; the root must still be a FrameLayout or the cast throws
      // ClassCastException.
      return new PhotoBaseTopBinding((FrameLayout) rootView, closeButton, pageCounter);
    }
    // id holds whichever of the two lookups failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
