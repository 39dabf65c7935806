/*
 * Gives typed access to the views of view_slider_ai_menu, including a title panel, Guidelines, a
 * divider, a RecyclerView and a FilterSliderAIMenuView. inflate inflates the layout and delegates
 * to bind, which looks each child up by ID and throws, naming the first one absent. The root
 * ConstraintLayout is exposed twice: through getRoot and as containerLayout.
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
import com.dorvira.picnic.ui.filter.view.slider.FilterSliderAIMenuView;

public final class FilterSliderAiMenuBinding implements ViewBinding {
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
   * This is the same object as the root. bind casts the root rather than searching for a child, so
   * this field can never fail the ID check.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final FilterSliderAIMenuView sliderAiMenuView;

  private FilterSliderAiMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView titleText, @NonNull Guideline guideOne,
      @NonNull Guideline guideTwo, @NonNull FrameLayout frameView, @NonNull Guideline guideThree,
      @NonNull View dividerView, @NonNull RecyclerView listView,
      @NonNull ConstraintLayout containerLayout,
      @NonNull FilterSliderAIMenuView sliderAiMenuView) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.guideOne = guideOne;
    this.guideTwo = guideTwo;
    this.frameView = frameView;
    this.guideThree = guideThree;
    this.dividerView = dividerView;
    this.listView = listView;
    this.containerLayout = containerLayout;
    this.sliderAiMenuView = sliderAiMenuView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The parent only supplies LayoutParams, because inflation always uses attach false. Passing
   * true for attachToParent adds the root by hand and needs a non-null parent.
   */
  @NonNull
  public static FilterSliderAiMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_slider_ai_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterSliderAiMenuBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Each ID is stored in id before its lookup, so a break leaves id holding the ID that returned
    // null.
    missingId: {
      id = R.id.v_slider_menu_title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The v_cropper_ Guideline IDs and the other child IDs here are the same set that
      // FilterSliderMenuBinding looks up, so both layouts must define all of them.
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

      // This is not a lookup, so id still holds the list's ID here. No break can happen before id
      // is reassigned on the next lookup.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = R.id.v_slider_menu;
      // Unlike FilterSliderMenuBinding, this layout must put a FilterSliderAIMenuView under
      // v_slider_menu. Any other class fails the implicit cast on assignment.
      FilterSliderAIMenuView sliderAiMenuView = ViewBindings.findChildViewById(rootView, id);
      if (sliderAiMenuView == null) {
        break missingId;
      }

      // Passes the root twice, once cast as the binding's root and once as containerLayout, so
      // both refer to one view.
      return new FilterSliderAiMenuBinding((ConstraintLayout) rootView, titleText, guideOne,
          guideTwo, frameView, guideThree, dividerView, listView, containerLayout,
          sliderAiMenuView);
    }
    // Only reached through a break. The message carries the full resource name of the first
    // missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
