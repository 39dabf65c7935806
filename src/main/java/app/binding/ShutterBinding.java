/*
 * Binds the shutter layout's views to typed fields. inflate builds the tree from R.layout.shutter
 * and passes the root to bind. bind looks up each view by id in field order and calls the private
 * constructor only when all are present; otherwise it throws a NullPointerException naming the
 * first absent id. panelTwo is not looked up: it is the root itself cast to ConstraintLayout, so
 * panelTwo and getRoot() are the same object.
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
import com.dorvira.picnic.ui.home.camera.ShutterView;

/** @noinspection ALL*/
public final class ShutterBinding implements ViewBinding {
  /**
   * The same object that bind stores as panelTwo.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * guidelineA to guidelineI are filled from ids with the same names. They are ConstraintLayout
   * anchor lines that are not drawn, which other views in the layout are positioned against.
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
  public final Guideline guidelineE;

  @NonNull
  public final Guideline guidelineF;

  @NonNull
  public final Guideline guidelineG;

  @NonNull
  public final Guideline guidelineH;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final ImageView iconTwo;

  @NonNull
  public final Guideline guidelineI;

  @NonNull
  public final ConstraintLayout panelOne;

  /**
   * Set to the root view itself rather than found by id, so changing its constraints or visibility
   * affects the whole layout.
   */
  @NonNull
  public final ConstraintLayout panelTwo;

  /**
   * Declared as ShutterView, so the layout must use that class (or a subclass) for the shutterView
   * id, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ShutterView shutterView;

  @NonNull
  public final ImageView iconThree;

  @NonNull
  public final ConstraintLayout panelThree;

  /**
   * Private, so bind is the only caller, and it calls this only once every lookup has returned
   * non-null. Many neighbouring parameters are Guideline or ImageView, so a swapped argument would
   * compile but bind the wrong view.
   */
  private ShutterBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guidelineA,
      @NonNull Guideline guidelineB, @NonNull Guideline guidelineC, @NonNull Guideline guidelineD,
      @NonNull Guideline guidelineE, @NonNull Guideline guidelineF, @NonNull Guideline guidelineG,
      @NonNull Guideline guidelineH, @NonNull ImageView iconOne, @NonNull ImageView iconTwo,
      @NonNull Guideline guidelineI, @NonNull ConstraintLayout panelOne,
      @NonNull ConstraintLayout panelTwo, @NonNull ShutterView shutterView,
      @NonNull ImageView iconThree, @NonNull ConstraintLayout panelThree) {
    this.rootView = rootView;
    this.guidelineA = guidelineA;
    this.guidelineB = guidelineB;
    this.guidelineC = guidelineC;
    this.guidelineD = guidelineD;
    this.guidelineE = guidelineE;
    this.guidelineF = guidelineF;
    this.guidelineG = guidelineG;
    this.guidelineH = guidelineH;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.guidelineI = guidelineI;
    this.panelOne = panelOne;
    this.panelTwo = panelTwo;
    this.shutterView = shutterView;
    this.iconThree = iconThree;
    this.panelThree = panelThree;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists. A true attachToParent needs a non-null parent, since
   * addView is called on it.
   */
  @NonNull
  public static ShutterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the inflated root is returned instead of the parent. The parent,
    // if any, only supplies layout params before the manual addView below.
    View root = inflater.inflate(R.layout.shutter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShutterBinding bind(@NonNull View rootView) {
    int id;
    // Every null lookup breaks to the throw after this block with id still holding the failed id.
    // With iconOne and panelThree both absent, the message names iconOne, since it is looked up
    // first.
    missingId: {
      id = R.id.guidelineA;
      // findChildViewById searches the views below rootView and returns null on no match. The cast
      // to Guideline happens on assignment, so a matching id on another view class throws
      // ClassCastException instead.
      Guideline guidelineA = ViewBindings.findChildViewById(rootView, id);
      if (guidelineA == null) {
        break missingId;
      }

      id = R.id.guidelineB;
      Guideline guidelineB = ViewBindings.findChildViewById(rootView, id);
      if (guidelineB == null) {
        break missingId;
      }

      id = R.id.guidelineC;
      Guideline guidelineC = ViewBindings.findChildViewById(rootView, id);
      if (guidelineC == null) {
        break missingId;
      }

      id = R.id.guidelineD;
      Guideline guidelineD = ViewBindings.findChildViewById(rootView, id);
      if (guidelineD == null) {
        break missingId;
      }

      id = R.id.guidelineE;
      Guideline guidelineE = ViewBindings.findChildViewById(rootView, id);
      if (guidelineE == null) {
        break missingId;
      }

      id = R.id.guidelineF;
      Guideline guidelineF = ViewBindings.findChildViewById(rootView, id);
      if (guidelineF == null) {
        break missingId;
      }

      id = R.id.guidelineG;
      Guideline guidelineG = ViewBindings.findChildViewById(rootView, id);
      if (guidelineG == null) {
        break missingId;
      }

      id = R.id.guidelineH;
      Guideline guidelineH = ViewBindings.findChildViewById(rootView, id);
      if (guidelineH == null) {
        break missingId;
      }

      id = R.id.iconOne;
      ImageView iconOne = ViewBindings.findChildViewById(rootView, id);
      if (iconOne == null) {
        break missingId;
      }

      id = R.id.iconTwo;
      ImageView iconTwo = ViewBindings.findChildViewById(rootView, id);
      if (iconTwo == null) {
        break missingId;
      }

      id = R.id.guidelineI;
      Guideline guidelineI = ViewBindings.findChildViewById(rootView, id);
      if (guidelineI == null) {
        break missingId;
      }

      id = R.id.panelOne;
      ConstraintLayout panelOne = ViewBindings.findChildViewById(rootView, id);
      if (panelOne == null) {
        break missingId;
      }

      // Taken by casting the root, with no lookup and no null check; a root that is not a
      // ConstraintLayout fails here. Lookups continue after it as before.
      ConstraintLayout panelTwo = (ConstraintLayout) rootView;

      id = R.id.shutterView;
      ShutterView shutterView = ViewBindings.findChildViewById(rootView, id);
      if (shutterView == null) {
        break missingId;
      }

      id = R.id.iconThree;
      ImageView iconThree = ViewBindings.findChildViewById(rootView, id);
      if (iconThree == null) {
        break missingId;
      }

      id = R.id.panelThree;
      ConstraintLayout panelThree = ViewBindings.findChildViewById(rootView, id);
      if (panelThree == null) {
        break missingId;
      }

      // Reached only after all lookups succeed. The root is cast again, as for panelTwo, so both
      // references point at the same view.
      return new ShutterBinding((ConstraintLayout) rootView, guidelineA, guidelineB, guidelineC,
          guidelineD, guidelineE, guidelineF, guidelineG, guidelineH, iconOne, iconTwo, guidelineI,
          panelOne, panelTwo, shutterView, iconThree, panelThree);
    }
    // getResourceName converts the failing id to its package:type/entry name, which becomes part
    // of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
