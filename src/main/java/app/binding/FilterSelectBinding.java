/*
 * Gives typed access to the fourteen child views of view_filter_select: images, seven Guidelines,
 * a label, a panel layout and a FilterSelectShadowView. The three-argument inflate is the only
 * inflating entry point. It inflates the layout and delegates to bind, which resolves every child
 * by ID and throws rather than build a binding with any child absent. The root must be a
 * ConstraintLayout. References are final and fixed once bind returns.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;
import com.dorvira.picnic.ui.filter.view.FilterSelectShadowView;

public final class FilterSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView topImage;

  @NonNull
  public final ImageView bottomImage;

  /**
   * The seven Guidelines are required like any other child. Removing one from the layout makes
   * bind throw, even though Guidelines draw nothing.
   */
  @NonNull
  public final Guideline guideOne;

  @NonNull
  public final Guideline guideTwo;

  @NonNull
  public final Guideline guideThree;

  @NonNull
  public final Guideline guideFour;

  @NonNull
  public final Guideline guideFive;

  @NonNull
  public final Guideline guideSix;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final Guideline guideSeven;

  @NonNull
  public final ConstraintLayout panelLayout;

  @NonNull
  public final ImageView iconImage;

  /**
   * The layout must declare this class or a subclass for the ID; otherwise the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final FilterSelectShadowView selectShadowView;

  @NonNull
  public final ImageView overlayImage;

  /**
   * Reached only from bind once all fourteen lookups have succeeded.
   */
  private FilterSelectBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView topImage,
      @NonNull ImageView bottomImage, @NonNull Guideline guideOne, @NonNull Guideline guideTwo,
      @NonNull Guideline guideThree, @NonNull Guideline guideFour, @NonNull Guideline guideFive,
      @NonNull Guideline guideSix, @NonNull TextView labelText, @NonNull Guideline guideSeven,
      @NonNull ConstraintLayout panelLayout, @NonNull ImageView iconImage,
      @NonNull FilterSelectShadowView selectShadowView, @NonNull ImageView overlayImage) {
    this.rootView = rootView;
    this.topImage = topImage;
    this.bottomImage = bottomImage;
    this.guideOne = guideOne;
    this.guideTwo = guideTwo;
    this.guideThree = guideThree;
    this.guideFour = guideFour;
    this.guideFive = guideFive;
    this.guideSix = guideSix;
    this.labelText = labelText;
    this.guideSeven = guideSeven;
    this.panelLayout = panelLayout;
    this.iconImage = iconImage;
    this.selectShadowView = selectShadowView;
    this.overlayImage = overlayImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attach false so that the inflater returns the layout's root, not the parent. The
   * root is added by hand only when attachToParent is true, and that case needs a non-null parent.
   */
  @NonNull
  public static FilterSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_filter_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterSelectBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Only the first gap in lookup order is reported. If v_filter_select_guide3 is missing, id
    // stays at that ID, and the later guides, the label, the panel and the images are not
    // searched.
    missingId: {
      id = R.id.v_filter_select_img_top;
      ImageView topImage = ViewBindings.findChildViewById(rootView, id);
      if (topImage == null) {
        break missingId;
      }

      id = R.id.v_filter_select_img_bottom;
      ImageView bottomImage = ViewBindings.findChildViewById(rootView, id);
      if (bottomImage == null) {
        break missingId;
      }

      id = R.id.v_filter_select_guide1;
      Guideline guideOne = ViewBindings.findChildViewById(rootView, id);
      if (guideOne == null) {
        break missingId;
      }

      id = R.id.v_filter_select_guide2;
      Guideline guideTwo = ViewBindings.findChildViewById(rootView, id);
      if (guideTwo == null) {
        break missingId;
      }

      id = R.id.v_filter_select_guide3;
      Guideline guideThree = ViewBindings.findChildViewById(rootView, id);
      if (guideThree == null) {
        break missingId;
      }

      id = R.id.v_filter_select_guide4;
      Guideline guideFour = ViewBindings.findChildViewById(rootView, id);
      if (guideFour == null) {
        break missingId;
      }

      id = R.id.v_filter_select_guide5;
      Guideline guideFive = ViewBindings.findChildViewById(rootView, id);
      if (guideFive == null) {
        break missingId;
      }

      id = R.id.v_filter_select_guide6;
      Guideline guideSix = ViewBindings.findChildViewById(rootView, id);
      if (guideSix == null) {
        break missingId;
      }

      id = R.id.v_filter_select_txt;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // guide7 is looked up after the label rather than with the other guides. The order only
      // decides which ID is reported when several are missing.
      id = R.id.v_filter_select_guide7;
      Guideline guideSeven = ViewBindings.findChildViewById(rootView, id);
      if (guideSeven == null) {
        break missingId;
      }

      id = R.id.v_filter_select_panel_frame;
      ConstraintLayout panelLayout = ViewBindings.findChildViewById(rootView, id);
      if (panelLayout == null) {
        break missingId;
      }

      id = R.id.v_filter_select_img_svg;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.v_filter_select_shadow;
      // As with every lookup here, the type check is the implicit cast on assignment; a plain View
      // under this ID fails with ClassCastException, not the missing-view error.
      FilterSelectShadowView selectShadowView = ViewBindings.findChildViewById(rootView, id);
      if (selectShadowView == null) {
        break missingId;
      }

      id = R.id.v_filter_select_img_overlay;
      ImageView overlayImage = ViewBindings.findChildViewById(rootView, id);
      if (overlayImage == null) {
        break missingId;
      }

      // The root's type is checked only here, by the cast.
      return new FilterSelectBinding((ConstraintLayout) rootView, topImage, bottomImage, guideOne,
          guideTwo, guideThree, guideFour, guideFive, guideSix, labelText, guideSeven, panelLayout,
          iconImage, selectShadowView, overlayImage);
    }
    // Only a break reaches this point. The full resource name of the last tried ID goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
