/*
 * Inflates the web layout and binds its single WebView, throwing at once if the layout has none.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorvira.picnic.R;

/** Binding for fragment_web: a WebView filling a frame. */
public final class FragmentWebBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final WebView webview;

  private FragmentWebBinding(@NonNull View rootView, @NonNull WebView webview) {
    this.rootView = rootView;
    this.webview = webview;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand; with attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebBinding bind(@NonNull View rootView) {
    // View.findViewById checks rootView itself as well as its descendants, while the ViewBindings
    // lookups in the other bindings search only below the root.
    WebView webview = rootView.findViewById(R.id.webview);
    if (webview == null) {
      throw new NullPointerException("Missing required view with ID: "
          + rootView.getResources().getResourceName(R.id.webview));
    }
    // rootView is stored uncast, so any root class is accepted here.
    return new FragmentWebBinding(rootView, webview);
  }
}
