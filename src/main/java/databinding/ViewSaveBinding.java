/*
 * Binds the save-button layout: a FrameLayout root holding a save icon image and a spinner image.
 * inflate always inflates unattached, adds the root to the parent only when asked, and passes it
 * to bind. bind checks both children and throws, naming the first one missing.
 */
package databinding;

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
 * Binding for R.layout.view_save.
 */
public final class ViewSaveBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView saveIcon;

  @NonNull
  public final ImageView spinner;

  private ViewSaveBinding(@NonNull FrameLayout rootView, @NonNull ImageView saveIcon, @NonNull ImageView spinner) {
    this.rootView = rootView;
    this.saveIcon = saveIcon;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSaveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so bind receives the layout root, which it casts to FrameLayout.
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_save, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSaveBinding bind(@NonNull View rootView) {
    int id;
    // save_icon is checked before spinner, so if both are missing the message names save_icon.
    missingId: {
      id = R.id.save_icon;
      ImageView saveIcon = ViewBindings.findChildViewById(rootView, id);
      if (saveIcon == null) {
        break missingId;
      }

      id = R.id.spinner;
      ImageView spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      return new ViewSaveBinding((FrameLayout) rootView, saveIcon, spinner);
    }
    // Reached only through a break, with id holding the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
