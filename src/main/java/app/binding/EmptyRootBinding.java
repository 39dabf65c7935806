/*
 * Wraps the empty_root layout, whose ConstraintLayout root is the only view it exposes. inflate
 * inflates the layout and passes the root to bind, which checks it for null and casts it without
 * looking up any children.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dorvira.picnic.R;

public final class EmptyRootBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private EmptyRootBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.empty_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyRootBinding bind(@NonNull View rootView) {
    // No child lookup runs here, and casting null succeeds. Without this check a null root would
    // be stored and then returned by getRoot instead of failing at once.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new EmptyRootBinding((ConstraintLayout) rootView);
  }
}
