/*
 * Holds typed references to the views of the item_check_progress layout so callers reach them
 * without repeated lookups. An instance comes from inflate, which inflates the layout and hands
 * its root to bind, or from bind called on a root that is already inflated. bind fetches eleven
 * child views by ID and calls the private constructor only after every one was found, so each
 * public field is non-null. The root itself must be a ConstraintLayout. All fields are final,
 * tying the binding to the one view tree it was built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;

public final class CheckProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final ImageView thumbView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final Button secondButton;

  private CheckProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView iconView,
      @NonNull ImageView thumbView, @NonNull View dividerView, @NonNull Button actionButton,
      @NonNull TextView titleText, @NonNull ConstraintLayout itemLayout,
      @NonNull CheckBox checkBox, @NonNull ProgressBar progressBar, @NonNull TextView subtitleText,
      @NonNull Button secondButton) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.iconView = iconView;
    this.thumbView = thumbView;
    this.dividerView = dividerView;
    this.actionButton = actionButton;
    this.titleText = titleText;
    this.itemLayout = itemLayout;
    this.checkBox = checkBox;
    this.progressBar = progressBar;
    this.subtitleText = subtitleText;
    this.secondButton = secondButton;
  }

  /**
   * Returns the same root view that was passed to bind, typed as ConstraintLayout so callers need
   * no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater builds no LayoutParams for the root, so its layout width and
   * height attributes have no effect until it is added to a container.
   */
  @NonNull
  public static CheckProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attach false, so the inflater returns the layout's own root
   * and parent only supplies LayoutParams. The root is added by hand when attachToParent is true,
   * which therefore needs a non-null parent.
   */
  @NonNull
  public static CheckProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_check_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckProgressBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id is reassigned before each lookup, so after a break it still holds the ID that came back
    // null. For example, if i_share_checkbox is absent, id equals that ID on leaving the block,
    // and the progress bar, subtitle and second button are never searched.
    missingId: {
      id = R.id.i_share_content_layout;
      // findChildViewById is generic, so the cast to the declared type happens on assignment. A
      // view with the right ID but another class throws ClassCastException here instead of
      // breaking out.
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.i_share_content_icon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.i_share_thumb;
      ImageView thumbView = ViewBindings.findChildViewById(rootView, id);
      if (thumbView == null) {
        break missingId;
      }

      id = R.id.i_share_head_divider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.i_share_button_action;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.i_share_content_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.i_share_layout_item;
      ConstraintLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.i_share_checkbox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.i_share_progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.i_share_progress_sub_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.i_share_button_second_action;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // The child lookups never check the root's own type, so this cast is where a root that is
      // not a ConstraintLayout fails.
      return new CheckProgressBinding((ConstraintLayout) rootView, contentLayout, iconView,
          thumbView, dividerView, actionButton, titleText, itemLayout, checkBox, progressBar,
          subtitleText, secondButton);
    }
    // Reached only through a break. getResourceName returns the full package:type/entry name, so
    // the message names the XML ID of the first missing view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
