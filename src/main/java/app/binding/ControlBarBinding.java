package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import com.dorvira.picnic.ui.gallery.thumbnail.custom.CustomAppBarLayout;
import com.dorvira.picnic.ui.gallery.thumbnail.custom.CustomCoordinateLayout;
import com.dorvira.picnic.ui.gallery.thumbnail.custom.FastScroller;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;

/** Holds the views of R.layout.control_bar, the gallery body included by recycler_layout as footer_bar. */
public final class ControlBarBinding implements ViewBinding {

  @NonNull
  private final CustomCoordinateLayout rootView;

  @NonNull
  public final CustomAppBarLayout appbarLayout;

  @NonNull
  public final FolderPagerBinding folderPager;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FastScroller fastScroller;

  @NonNull
  public final View thumbnailPanel;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final View layoutDim;

  private ControlBarBinding(@NonNull CustomCoordinateLayout rootView, @NonNull CustomAppBarLayout appbarLayout, @NonNull FolderPagerBinding folderPager, @NonNull RecyclerView recyclerView, @NonNull FastScroller fastScroller, @NonNull View thumbnailPanel, @NonNull ProgressBar progress, @NonNull View layoutDim) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.folderPager = folderPager;
    this.recyclerView = recyclerView;
    this.fastScroller = fastScroller;
    this.thumbnailPanel = thumbnailPanel;
    this.progress = progress;
    this.layoutDim = layoutDim;
  }

  @Override
  @NonNull
  public CustomCoordinateLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.control_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Every child is required; the first one missing throws with its id name. */
  @NonNull
  public static ControlBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appbar_layout;
      CustomAppBarLayout appbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.id.folder_pager;
      View folderPagerView = ViewBindings.findChildViewById(rootView, id);
      if (folderPagerView == null) {
        break missingId;
      }
      FolderPagerBinding folderPager = FolderPagerBinding.bind(folderPagerView);

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.fast_scroller;
      FastScroller fastScroller = ViewBindings.findChildViewById(rootView, id);
      if (fastScroller == null) {
        break missingId;
      }

      id = R.id.thumbnail_panel;
      View thumbnailPanel = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailPanel == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.layout_dim;
      View layoutDim = ViewBindings.findChildViewById(rootView, id);
      if (layoutDim == null) {
        break missingId;
      }

      return new ControlBarBinding((CustomCoordinateLayout) rootView, appbarLayout, folderPager, recyclerView, fastScroller, thumbnailPanel, progress, layoutDim);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
