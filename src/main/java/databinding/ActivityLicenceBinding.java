/*
 * Inflates or wraps the licence screen's layout and keeps typed references to its root, close
 * button and licence text. bind looks up both children by id before building the binding, so a
 * layout lacking either fails with a NullPointerException naming that id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;

/**
 * Binds the activity_licence layout: the licence text and a close button.
 */
public final class ActivityLicenceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView licenceText;

  private ActivityLicenceBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeButton, @NonNull TextView licenceText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.licenceText = licenceText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLicenceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root view gets no layout params from the inflater.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLicenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater: a non-null parent only supplies layout params, and addView
    // below attaches when asked.
    View root = inflater.inflate(R.layout.activity_licence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLicenceBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.licence_text;
      TextView licenceText = ViewBindings.findChildViewById(rootView, id);
      if (licenceText == null) {
        break missingId;
      }

      // Casting the root assumes the layout's root is a ConstraintLayout.
      return new ActivityLicenceBinding((ConstraintLayout) rootView, closeButton, licenceText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout without licence_text fails here with that id's resource name in the
    // message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
