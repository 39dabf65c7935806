/*
 * Holds the settings layout's root LinearLayout and nine required children. These are two check
 * images, four menu rows typed as plain Views, the version text, an update badge and a
 * mediation-debugger view. inflate inflates unattached, optionally adds the root to the parent,
 * then hands it to bind. bind looks each child up in order and either builds the binding or throws
 * with the first missing id. getRoot narrows its return type to LinearLayout, so callers get the
 * concrete root without a cast.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;

/**
 * Binds the settings layout: the two toggles, the menu rows and the version row.
 */
public final class SettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView locationSaveCheck;

  @NonNull
  public final ImageView waterMarkSaveCheck;

  /**
   * The menu rows are typed as plain View, so any view class in the layout fits the binding, and
   * callers get only View methods such as click listeners without a cast.
   */
  @NonNull
  public final View saveWaterMarkMenu;

  @NonNull
  public final View webPageMenu;

  @NonNull
  public final View licenceMenu;

  @NonNull
  public final View versionMenu;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final View updateBadge;

  @NonNull
  public final View mediationDebugger;

  private SettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView locationSaveCheck, @NonNull ImageView waterMarkSaveCheck, @NonNull View saveWaterMarkMenu, @NonNull View webPageMenu, @NonNull View licenceMenu, @NonNull View versionMenu, @NonNull TextView versionText, @NonNull View updateBadge, @NonNull View mediationDebugger) {
    this.rootView = rootView;
    this.locationSaveCheck = locationSaveCheck;
    this.waterMarkSaveCheck = waterMarkSaveCheck;
    this.saveWaterMarkMenu = saveWaterMarkMenu;
    this.webPageMenu = webPageMenu;
    this.licenceMenu = licenceMenu;
    this.versionMenu = versionMenu;
    this.versionText = versionText;
    this.updateBadge = updateBadge;
    this.mediationDebugger = mediationDebugger;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent. Because attachToParent is false, the three-argument form never
    // uses that null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so the result is the layout root rather than the parent. The
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.settings, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.location_save_check;
      // The lookup order decides which id the error names when several are missing. With both
      // location_save_check and version_text absent, the message names location_save_check because
      // it is checked first.
      ImageView locationSaveCheck = ViewBindings.findChildViewById(rootView, id);
      if (locationSaveCheck == null) {
        break missingId;
      }

      id = R.id.water_mark_save_check;
      ImageView waterMarkSaveCheck = ViewBindings.findChildViewById(rootView, id);
      if (waterMarkSaveCheck == null) {
        break missingId;
      }

      id = R.id.save_water_mark_menu;
      View saveWaterMarkMenu = ViewBindings.findChildViewById(rootView, id);
      if (saveWaterMarkMenu == null) {
        break missingId;
      }

      id = R.id.web_page_menu;
      View webPageMenu = ViewBindings.findChildViewById(rootView, id);
      if (webPageMenu == null) {
        break missingId;
      }

      id = R.id.licence_menu;
      View licenceMenu = ViewBindings.findChildViewById(rootView, id);
      if (licenceMenu == null) {
        break missingId;
      }

      id = R.id.version_menu;
      View versionMenu = ViewBindings.findChildViewById(rootView, id);
      if (versionMenu == null) {
        break missingId;
      }

      id = R.id.version_text;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.update_badge;
      View updateBadge = ViewBindings.findChildViewById(rootView, id);
      if (updateBadge == null) {
        break missingId;
      }

      id = R.id.mediation_debugger;
      View mediationDebugger = ViewBindings.findChildViewById(rootView, id);
      if (mediationDebugger == null) {
        break missingId;
      }

      // The cast requires the settings layout's root to be a LinearLayout.
      return new SettingsBinding((LinearLayout) rootView, locationSaveCheck, waterMarkSaveCheck, saveWaterMarkMenu, webPageMenu, licenceMenu, versionMenu, versionText, updateBadge, mediationDebugger);
    }
    // For example, if only version_text is missing, id holds R.id.version_text at the break. The
    // message then ends with that id's full resource name, package and type included.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
