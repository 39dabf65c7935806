/*
 * Exposes the three FrameLayouts of view_frames under a ConstraintLayout root. inflate inflates
 * the layout and hands the root to bind, which looks up v_frames_1, v_frames_2 and a_s_r_result in
 * that order and throws on the first one absent. The third frame's ID is also the one
 * SkyResultBinding looks up for its result frame.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;

public final class FrameStackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameOne;

  @NonNull
  public final FrameLayout frameTwo;

  @NonNull
  public final FrameLayout frameThree;

  private FrameStackBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout frameOne,
      @NonNull FrameLayout frameTwo, @NonNull FrameLayout frameThree) {
    this.rootView = rootView;
    this.frameOne = frameOne;
    this.frameTwo = frameTwo;
    this.frameThree = frameThree;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is left without LayoutParams until a caller adds it to a
   * container.
   */
  @NonNull
  public static FrameStackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attach false. When attachToParent is true the root is added afterwards,
   * and that path needs a non-null parent.
   */
  @NonNull
  public static FrameStackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_frames, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameStackBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // A break leaves id at the ID that returned null. If only a_s_r_result is missing, the message
    // names it after the first two frames were found.
    missingId: {
      id = R.id.v_frames_1;
      FrameLayout frameOne = ViewBindings.findChildViewById(rootView, id);
      if (frameOne == null) {
        break missingId;
      }

      id = R.id.v_frames_2;
      FrameLayout frameTwo = ViewBindings.findChildViewById(rootView, id);
      if (frameTwo == null) {
        break missingId;
      }

      // This lookup reuses a_s_r_result rather than a v_frames_ ID, so view_frames must declare a
      // FrameLayout with that ID.
      id = R.id.a_s_r_result;
      FrameLayout frameThree = ViewBindings.findChildViewById(rootView, id);
      if (frameThree == null) {
        break missingId;
      }

      // The root's own type is checked only by this cast.
      return new FrameStackBinding((ConstraintLayout) rootView, frameOne, frameTwo, frameThree);
    }
    // Only a break leads here. The resource name of the last tried ID becomes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
