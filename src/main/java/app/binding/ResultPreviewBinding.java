/*
 * Binds the result preview layout's views to typed fields. inflate builds the tree from
 * R.layout.result_preview and passes the root to bind. bind looks up four preview ImageViews and
 * two Guidelines by id, then hands them to the private constructor. A missing id ends bind with a
 * NullPointerException naming the first one not found, so a returned binding always has every
 * field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;

/** @noinspection ALL*/
public final class ResultPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView previewImageOne;

  @NonNull
  public final ImageView previewImageTwo;

  /**
   * guidelineA and guidelineB come from the ids previewGuidelineA and previewGuidelineB, not from
   * ids named like the fields.
   */
  @NonNull
  public final Guideline guidelineA;

  @NonNull
  public final Guideline guidelineB;

  @NonNull
  public final ImageView previewImageThree;

  @NonNull
  public final ImageView previewImageFour;

  /**
   * Only bind calls this, after all lookups succeed. Its argument order must match this parameter
   * list.
   */
  private ResultPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView previewImageOne, @NonNull ImageView previewImageTwo,
      @NonNull Guideline guidelineA, @NonNull Guideline guidelineB,
      @NonNull ImageView previewImageThree, @NonNull ImageView previewImageFour) {
    this.rootView = rootView;
    this.previewImageOne = previewImageOne;
    this.previewImageTwo = previewImageTwo;
    this.guidelineA = guidelineA;
    this.guidelineB = guidelineB;
    this.previewImageThree = previewImageThree;
    this.previewImageFour = previewImageFour;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A true attachToParent requires a non-null parent, because addView is called on it. Pass null
   * and false for a detached root.
   */
  @NonNull
  public static ResultPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which is the view bind needs. Attaching is done separately below.
    View root = inflater.inflate(R.layout.result_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResultPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id before trying, so a null result breaks out with id naming that
    // view. Only the first missing view in field order is reported.
    missingId: {
      id = R.id.previewImageOne;
      ImageView previewImageOne = ViewBindings.findChildViewById(rootView, id);
      if (previewImageOne == null) {
        break missingId;
      }

      id = R.id.previewImageTwo;
      ImageView previewImageTwo = ViewBindings.findChildViewById(rootView, id);
      if (previewImageTwo == null) {
        break missingId;
      }

      id = R.id.previewGuidelineA;
      Guideline guidelineA = ViewBindings.findChildViewById(rootView, id);
      if (guidelineA == null) {
        break missingId;
      }

      id = R.id.previewGuidelineB;
      Guideline guidelineB = ViewBindings.findChildViewById(rootView, id);
      if (guidelineB == null) {
        break missingId;
      }

      id = R.id.previewImageThree;
      ImageView previewImageThree = ViewBindings.findChildViewById(rootView, id);
      if (previewImageThree == null) {
        break missingId;
      }

      id = R.id.previewImageFour;
      ImageView previewImageFour = ViewBindings.findChildViewById(rootView, id);
      if (previewImageFour == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every lookup passed; any other root
      // type fails with ClassCastException.
      return new ResultPreviewBinding((ConstraintLayout) rootView, previewImageOne, previewImageTwo,
          guidelineA, guidelineB, previewImageThree, previewImageFour);
    }
    // Turns the numeric id into its package:type/entry name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
