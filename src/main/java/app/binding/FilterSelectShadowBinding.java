/*
 * Inflates the filter select shadow layout and keeps its root together with the one shadow view
 * found under it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dorvira.picnic.R;

/**
 * Binds view_filter_select_shadow, merged into its parent (the FilterSelectShadowView): the
 * shadow drawn over a selected filter's thumbnail.
 */
public final class FilterSelectShadowBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View shadow;

  private FilterSelectShadowBinding(@NonNull View rootView, @NonNull View shadow) {
    this.rootView = rootView;
    this.shadow = shadow;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterSelectShadowBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, LayoutInflater returns parent itself, so rootView is parent and
    // not a new view; when false it returns the inflated layout's own root.
    View root = inflater.inflate(R.layout.view_filter_select_shadow, parent, attachToParent);
    // findViewById searches root and all its descendants, so when root is parent, the first view
    // with this id anywhere under parent is taken.
    return new FilterSelectShadowBinding(root, root.findViewById(R.id.v_filter_select_shadow_view));
  }
}
