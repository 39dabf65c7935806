/*
 * Inflates the folder pager layout, a LinearLayout root holding a DiscreteScrollView and a
 * PagerIndicator, and keeps typed references to all three. inflate always inflates detached and
 * then hands the root to bind. bind finds each child in a fixed order and either builds the
 * binding or throws for the first id it cannot find, so every instance has all its views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.dorvira.picnic.ui.gallery.thumbnail.custom.PagerIndicator;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;

/** Holds the views of R.layout.folder_pager. */
public final class FolderPagerBinding implements ViewBinding {

  /**
   * The same object that bind received, cast to LinearLayout there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DiscreteScrollView folderHorizontalRecyclerView;

  @NonNull
  public final PagerIndicator pagerIndicator;

  private FolderPagerBinding(@NonNull LinearLayout rootView, @NonNull DiscreteScrollView folderHorizontalRecyclerView, @NonNull PagerIndicator pagerIndicator) {
    this.rootView = rootView;
    this.folderHorizontalRecyclerView = folderHorizontalRecyclerView;
    this.pagerIndicator = pagerIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false stops the inflater from attaching, so root is the new layout root while parent
    // still supplies its LayoutParams. With attachToParent true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.folder_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Every child is required; the first one missing throws with its id name. */
  @NonNull
  public static FolderPagerBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks past the return. id always holds the last id tried, so the error
    // names the first missing view; if the recycler view is missing, pager_indicator is never
    // searched.
    missingId: {
      id = R.id.folder_horizontal_recycler_view;
      DiscreteScrollView folderHorizontalRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (folderHorizontalRecyclerView == null) {
        break missingId;
      }

      id = R.id.pager_indicator;
      PagerIndicator pagerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerIndicator == null) {
        break missingId;
      }

      // The cast runs only after both children are found, so a root that is not a LinearLayout
      // throws ClassCastException here, not the missing-view error.
      return new FolderPagerBinding((LinearLayout) rootView, folderHorizontalRecyclerView, pagerIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
