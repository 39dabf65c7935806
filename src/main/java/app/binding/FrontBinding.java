/*
 * Wraps the front layout's root FrameLayout and holds no child references; bind only rejects a
 * null root and casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorvira.picnic.R;

/**
 * Binds the front layout: a frame holding the front menu fragment.
 */
public final class FrontBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FrontBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrontBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no LayoutParams from a parent, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.front, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrontBinding bind(@NonNull View rootView) {
    // Casting null does not fail, so without this check a null root would yield a binding whose
    // getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not a FrameLayout.
    return new FrontBinding((FrameLayout) rootView);
  }
}
