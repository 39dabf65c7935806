/*
 * Inflates the photo_pager layout and binds eight children under a FrameLayout root: a ZoomLayout,
 * a PhotoViewPager, a FrameLayout, a LinearLayout, two TextViews, an ImageView and a
 * ConstraintLayout. inflate always passes through bind, which finds them in a fixed order and
 * throws a NullPointerException naming the first id not found. The binding keeps only these
 * references and no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;
import com.dorvira.picnic.ui.photo.common.pager.PhotoViewPager;
import com.dorvira.picnic.ui.photo.common.zoomlayout.ZoomLayout;

/**
 * Binding for R.layout.photo_pager.
 */
public final class PhotoPagerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found under gl_container; a view of another class there fails with ClassCastException at the
   * lookup's assignment.
   */
  @NonNull
  public final ZoomLayout glContainer;

  /**
   * bind requires the view under view_pager to be a PhotoViewPager or a subclass.
   */
  @NonNull
  public final PhotoViewPager viewPager;

  @NonNull
  public final FrameLayout rotatingView;

  @NonNull
  public final LinearLayout filterNameAnimContainer;

  @NonNull
  public final TextView nicknameText;

  @NonNull
  public final TextView localNameText;

  @NonNull
  public final ImageView skyIndicator;

  @NonNull
  public final ConstraintLayout menuButtonsLo;

  /**
   * Only nicknameText and localNameText share a type among the children, so those two can be
   * swapped without a compile error; the root and rotatingView are both FrameLayout as well.
   */
  private PhotoPagerBinding(@NonNull FrameLayout rootView, @NonNull ZoomLayout glContainer, @NonNull PhotoViewPager viewPager, @NonNull FrameLayout rotatingView, @NonNull LinearLayout filterNameAnimContainer, @NonNull TextView nicknameText, @NonNull TextView localNameText, @NonNull ImageView skyIndicator, @NonNull ConstraintLayout menuButtonsLo) {
    this.rootView = rootView;
    this.glContainer = glContainer;
    this.viewPager = viewPager;
    this.rotatingView = rotatingView;
    this.filterNameAnimContainer = filterNameAnimContainer;
    this.nicknameText = nicknameText;
    this.localNameText = localNameText;
    this.skyIndicator = skyIndicator;
    this.menuButtonsLo = menuButtonsLo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoPagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand; with attachToParent true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.photo_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoPagerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves it naming the missing view; with sky_indicator
    // absent, six lookups pass and sky_indicator is reported.
    missingId: {
      id = R.id.gl_container;
      ZoomLayout glContainer = ViewBindings.findChildViewById(rootView, id);
      if (glContainer == null) {
        break missingId;
      }

      id = R.id.view_pager;
      PhotoViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.rotating_view;
      FrameLayout rotatingView = ViewBindings.findChildViewById(rootView, id);
      if (rotatingView == null) {
        break missingId;
      }

      id = R.id.filter_name_anim_container;
      LinearLayout filterNameAnimContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterNameAnimContainer == null) {
        break missingId;
      }

      id = R.id.nickname_text;
      TextView nicknameText = ViewBindings.findChildViewById(rootView, id);
      if (nicknameText == null) {
        break missingId;
      }

      id = R.id.local_name_text;
      TextView localNameText = ViewBindings.findChildViewById(rootView, id);
      if (localNameText == null) {
        break missingId;
      }

      id = R.id.sky_indicator;
      ImageView skyIndicator = ViewBindings.findChildViewById(rootView, id);
      if (skyIndicator == null) {
        break missingId;
      }

      // Last lookup, so when it fails every earlier child was present.
      id = R.id.menu_buttons_lo;
      ConstraintLayout menuButtonsLo = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonsLo == null) {
        break missingId;
      }

      // All eight found; the root cast to FrameLayout is the last check and throws
      // ClassCastException for another root class.
      return new PhotoPagerBinding((FrameLayout) rootView, glContainer, viewPager, rotatingView, filterNameAnimContainer, nicknameText, localNameText, skyIndicator, menuButtonsLo);
    }
    // getResourceName turns the numeric id into its name for the message, and throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
