/*
 * Inflates the permission description layout and binds its one required child, the agree button,
 * under a ConstraintLayout root. inflate always delegates to bind, which throws a
 * NullPointerException naming the id when the button is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;

/**
 * Binds the permission_description layout: the explanation and its agree button.
 */
public final class PermissionDescriptionBinding implements ViewBinding {
  /**
   * The view given to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button agreeButton;

  private PermissionDescriptionBinding(@NonNull ConstraintLayout rootView, @NonNull Button agreeButton) {
    this.rootView = rootView;
    this.agreeButton = agreeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand; with attachToParent true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.permission_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionDescriptionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.agree_button;
      Button agreeButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeButton == null) {
        break missingId;
      }

      // Reached only when the button was found; the root cast can still throw ClassCastException.
      return new PermissionDescriptionBinding((ConstraintLayout) rootView, agreeButton);
    }
    // id can only be agree_button here, the one lookup this block can fail on.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
