/*
 * Binds the gallery grid layout's views to typed fields. inflate builds the tree from
 * R.layout.gallery_grid and passes the root to bind. bind looks up four thumbnail ImageViews and
 * four Guidelines by id and gives them to the private constructor. If any id is absent under the
 * root, bind throws a NullPointerException naming the first absent one; otherwise every field is
 * non-null.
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
public final class GalleryGridBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView thumbnailOne;

  @NonNull
  public final ImageView thumbnailTwo;

  /**
   * The guidelineA to guidelineD fields are filled from the ids gridGuidelineA to gridGuidelineD,
   * not from ids matching the field names.
   */
  @NonNull
  public final Guideline guidelineA;

  @NonNull
  public final Guideline guidelineB;

  @NonNull
  public final Guideline guidelineC;

  @NonNull
  public final Guideline guidelineD;

  @NonNull
  public final ImageView thumbnailThree;

  @NonNull
  public final ImageView thumbnailFour;

  /**
   * Private, so bind is the only way to get an instance. The argument order in bind must follow
   * this parameter order; the two groups of same-typed parameters would still compile if swapped.
   */
  private GalleryGridBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView thumbnailOne,
      @NonNull ImageView thumbnailTwo, @NonNull Guideline guidelineA, @NonNull Guideline guidelineB,
      @NonNull Guideline guidelineC, @NonNull Guideline guidelineD,
      @NonNull ImageView thumbnailThree, @NonNull ImageView thumbnailFour) {
    this.rootView = rootView;
    this.thumbnailOne = thumbnailOne;
    this.thumbnailTwo = thumbnailTwo;
    this.guidelineA = guidelineA;
    this.guidelineB = guidelineB;
    this.guidelineC = guidelineC;
    this.guidelineD = guidelineD;
    this.thumbnailThree = thumbnailThree;
    this.thumbnailFour = thumbnailFour;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This class has only the three-argument form; pass a null parent and false to get a detached
   * root. A true attachToParent needs a non-null parent, since addView is called on it.
   */
  @NonNull
  public static GalleryGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the inflated root, not the parent, and bind
    // gets the layout's own top view.
    View root = inflater.inflate(R.layout.gallery_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryGridBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks to the throw below with id still set to it, and lookups run in field
    // order. So if thumbnailTwo and thumbnailFour are both missing, the message names
    // thumbnailTwo.
    missingId: {
      id = R.id.thumbnailOne;
      ImageView thumbnailOne = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailOne == null) {
        break missingId;
      }

      id = R.id.thumbnailTwo;
      ImageView thumbnailTwo = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailTwo == null) {
        break missingId;
      }

      id = R.id.gridGuidelineA;
      Guideline guidelineA = ViewBindings.findChildViewById(rootView, id);
      if (guidelineA == null) {
        break missingId;
      }

      id = R.id.gridGuidelineB;
      Guideline guidelineB = ViewBindings.findChildViewById(rootView, id);
      if (guidelineB == null) {
        break missingId;
      }

      id = R.id.gridGuidelineC;
      Guideline guidelineC = ViewBindings.findChildViewById(rootView, id);
      if (guidelineC == null) {
        break missingId;
      }

      id = R.id.gridGuidelineD;
      Guideline guidelineD = ViewBindings.findChildViewById(rootView, id);
      if (guidelineD == null) {
        break missingId;
      }

      id = R.id.thumbnailThree;
      ImageView thumbnailThree = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailThree == null) {
        break missingId;
      }

      id = R.id.thumbnailFour;
      ImageView thumbnailFour = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailFour == null) {
        break missingId;
      }

      // The cast happens only after all lookups pass; a root that is not a ConstraintLayout fails
      // here with ClassCastException.
      return new GalleryGridBinding((ConstraintLayout) rootView, thumbnailOne, thumbnailTwo,
          guidelineA, guidelineB, guidelineC, guidelineD, thumbnailThree, thumbnailFour);
    }
    // Converts the failing numeric id to its package:type/entry resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
