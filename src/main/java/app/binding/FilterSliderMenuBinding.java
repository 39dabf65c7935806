/*
 * Gives typed access to the views of view_slider_menu: a title panel with Guidelines, a divider, a
 * RecyclerView and a FilterSliderMenuView. It looks up the same child IDs as
 * FilterSliderAiMenuBinding, and only the layout and the class under v_slider_menu differ. inflate
 * delegates to bind, which builds the binding only when every child is present, and otherwise
 * throws a NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;
import com.dorvira.picnic.ui.filter.view.slider.FilterSliderMenuView;

public final class FilterSliderMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final Guideline guideOne;

  @NonNull
  public final Guideline guideTwo;

  @NonNull
  public final FrameLayout frameView;

  @NonNull
  public final Guideline guideThree;

  @NonNull
  public final View dividerView;

  @NonNull
  public final RecyclerView listView;

  /**
   * Refers to the root itself, not a searched child. It is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final FilterSliderMenuView sliderMenuView;

  private FilterSliderMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView titleText, @NonNull Guideline guideOne,
      @NonNull Guideline guideTwo, @NonNull FrameLayout frameView, @NonNull Guideline guideThree,
      @NonNull View dividerView, @NonNull RecyclerView listView,
      @NonNull ConstraintLayout containerLayout,
      @NonNull FilterSliderMenuView sliderMenuView) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.guideOne = guideOne;
    this.guideTwo = guideTwo;
    this.frameView = frameView;
    this.guideThree = guideThree;
    this.dividerView = dividerView;
    this.listView = listView;
    this.containerLayout = containerLayout;
    this.sliderMenuView = sliderMenuView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflation always uses attach false, so the inflater returns the layout's root. When
   * attachToParent is true the root is added by hand, which requires a non-null parent.
   */
  @NonNull
  public static FilterSliderMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_slider_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterSliderMenuBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id tracks the ID being tried. For example, if guideContent is absent, the block exits with
    // id equal to that ID, and the divider, list and menu view are never searched.
    missingId: {
      id = R.id.v_slider_menu_title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.v_cropper_title_start;
      Guideline guideOne = ViewBindings.findChildViewById(rootView, id);
      if (guideOne == null) {
        break missingId;
      }

      id = R.id.v_cropper_title_end;
      Guideline guideTwo = ViewBindings.findChildViewById(rootView, id);
      if (guideTwo == null) {
        break missingId;
      }

      id = R.id.v_slider_menu_title_panel;
      FrameLayout frameView = ViewBindings.findChildViewById(rootView, id);
      if (frameView == null) {
        break missingId;
      }

      id = R.id.guideContent;
      Guideline guideThree = ViewBindings.findChildViewById(rootView, id);
      if (guideThree == null) {
        break missingId;
      }

      id = R.id.v_cropper_title_divider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.v_slider_masgic_list;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // This is the root cast, not a lookup, so it never breaks, and a non-ConstraintLayout root
      // throws ClassCastException here.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = R.id.v_slider_menu;
      // The layout must declare FilterSliderMenuView or a subclass for this ID. Another class
      // fails the implicit cast on assignment rather than reaching the missing-view error.
      FilterSliderMenuView sliderMenuView = ViewBindings.findChildViewById(rootView, id);
      if (sliderMenuView == null) {
        break missingId;
      }

      return new FilterSliderMenuBinding((ConstraintLayout) rootView, titleText, guideOne,
          guideTwo, frameView, guideThree, dividerView, listView, containerLayout, sliderMenuView);
    }
    // Only a break gets here. getResourceName turns the stored ID into its full package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
