/*
 * Binds the grid_square_item layout, whose root is itself a GridSquareItem, into a holder with
 * typed fields. inflate inflates the layout, adds it to the parent only if asked, and hands the
 * root to bind. bind checks the photo, badge and two guideline children by id, and then builds the
 * instance. If any of them is missing, it throws a NullPointerException naming the missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;
import com.dorvira.picnic.ui.gallery.thumbnail.deco.GridSquareItem;

public final class GridSquareItemBinding implements ViewBinding {
    @NonNull
    private final GridSquareItem rootItem;

    @NonNull
    public final ImageView photo;

    @NonNull
    public final Guideline guidelineStart;

    /**
     * Not a separate child: bind casts the root into it, so it is the same object as rootItem.
     */
    @NonNull
    public final GridSquareItem item;

    @NonNull
    public final ImageView badge;

    @NonNull
    public final Guideline guidelineEnd;

    private GridSquareItemBinding(@NonNull GridSquareItem rootItem, @NonNull ImageView photo,
        @NonNull Guideline guidelineStart, @NonNull GridSquareItem item, @NonNull ImageView badge,
        @NonNull Guideline guidelineEnd) {
        this.rootItem = rootItem;
        this.photo = photo;
        this.guidelineStart = guidelineStart;
        this.item = item;
        this.badge = badge;
        this.guidelineEnd = guidelineEnd;
    }

    @Override
    @NonNull
    public GridSquareItem getRoot() {
        return rootItem;
    }

    /**
     * parent is required even when not attaching, since the inflater uses it to build the root's
     * LayoutParams.
     */
    @NonNull
    public static GridSquareItemBinding inflate(@NonNull LayoutInflater inflater,
        @NonNull ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.grid_square_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GridSquareItemBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out with its id.
        int id;
        missingId: {
            id = R.id.photo;
            ImageView photo = ViewBindings.findChildViewById(rootView, id);
            if (photo == null) {
                break missingId;
            }

            id = R.id.grid_square_item_guideline_start;
            Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
            if (guidelineStart == null) {
                break missingId;
            }

            // The cast sits between lookups, so a root of another type throws ClassCastException
            // before badge and guidelineEnd are checked.
            GridSquareItem item = (GridSquareItem) rootView;

            id = R.id.badge;
            ImageView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }

            id = R.id.grid_square_item_guideline_end;
            Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
            if (guidelineEnd == null) {
                break missingId;
            }

            return new GridSquareItemBinding((GridSquareItem) rootView, photo, guidelineStart, item,
                    badge, guidelineEnd);
        }
        // Reached only through a break, with id holding the failed lookup's id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
