/*
 * Inflates or wraps the info screen's layout and keeps typed references to its root and three
 * children. Both inflate overloads end in bind, which looks up each required child by id. bind
 * throws NullPointerException naming the first missing one, so a layout lacking them fails at
 * binding rather than on later use.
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
 * Binds the activity_info layout: version, licence entry and close button.
 */
public final class ActivityInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView licenceButton;

  @NonNull
  public final TextView versionText;

  private ActivityInfoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeButton, @NonNull TextView licenceButton, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.licenceButton = licenceButton;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the parent only supplies layout params; attaching, when
    // asked, is done explicitly below.
    View root = inflater.inflate(R.layout.activity_info, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInfoBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.licence_button;
      TextView licenceButton = ViewBindings.findChildViewById(rootView, id);
      if (licenceButton == null) {
        break missingId;
      }

      id = R.id.version_text;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root throws
      // ClassCastException.
      return new ActivityInfoBinding((ConstraintLayout) rootView, closeButton, licenceButton, versionText);
    }
    // id still holds the id that failed, so the message names that view's resource, in
    // package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
