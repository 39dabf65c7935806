/*
 * Binds the recycler_layout views, including a nested binding for the footer bar, to typed fields.
 * inflate creates the layout, optionally attaches it, and then calls bind. bind looks up ten
 * children in order, wraps the footer_bar view with ControlBarBinding.bind, and calls the
 * constructor only when every lookup succeeds. A missing child ends the sequence with a
 * NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;
import com.dorvira.picnic.ui.common.CharacterWrapTextView;

public final class RecyclerLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final View divider;

    @NonNull
    public final View shadow;

    @NonNull
    public final ConstraintLayout panel;

    @NonNull
    public final TextView label;

    /**
     * Filled from R.id.description; it is typed as CharacterWrapTextView, so that view in the
     * layout must be of that class or the assignment fails.
     */
    @NonNull
    public final CharacterWrapTextView description;

    @NonNull
    public final ConstraintLayout footer;

    /**
     * A binding object, not a view: bind wraps the footer_bar view with ControlBarBinding.bind and
     * stores the result here.
     */
    @NonNull
    public final ControlBarBinding footerBar;

    private RecyclerLayoutBinding(@NonNull ConstraintLayout rootLayout,
        @NonNull ImageView thumbnail, @NonNull ImageView iconImage, @NonNull RecyclerView list,
        @NonNull View divider, @NonNull View shadow, @NonNull ConstraintLayout panel,
        @NonNull TextView label, @NonNull CharacterWrapTextView description,
        @NonNull ConstraintLayout footer, @NonNull ControlBarBinding footerBar) {
        this.rootLayout = rootLayout;
        this.thumbnail = thumbnail;
        this.iconImage = iconImage;
        this.list = list;
        this.divider = divider;
        this.shadow = shadow;
        this.panel = panel;
        this.label = label;
        this.description = description;
        this.footer = footer;
        this.footerBar = footerBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * parent is passed to the inflater only to build the root's LayoutParams, and it is attached
     * through addView when attachToParent is true.
     */
    @NonNull
    public static RecyclerLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @NonNull ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.recycler_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerLayoutBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out with its id.
        int id;
        missingId: {
            id = R.id.thumbnail;
            ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            id = R.id.icon_image;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.shadow;
            View shadow = ViewBindings.findChildViewById(rootView, id);
            if (shadow == null) {
                break missingId;
            }

            id = R.id.panel;
            ConstraintLayout panel = ViewBindings.findChildViewById(rootView, id);
            if (panel == null) {
                break missingId;
            }

            id = R.id.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = R.id.description;
            CharacterWrapTextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.footer;
            ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = R.id.footer_bar;
            // Looked up as a plain View because it is only passed on to ControlBarBinding.bind.
            View footerBar = ViewBindings.findChildViewById(rootView, id);
            if (footerBar == null) {
                break missingId;
            }
            // Runs only after the null check, so a missing footer_bar is reported by this method;
            // anything ControlBarBinding.bind throws propagates out of this one.
            ControlBarBinding binding_footerBar = ControlBarBinding.bind(footerBar);

            // The root is cast only here, after all lookups, so a root that is not a
            // ConstraintLayout throws ClassCastException rather than the missing-view error.
            return new RecyclerLayoutBinding((ConstraintLayout) rootView, thumbnail, iconImage,
                    list, divider, shadow, panel, label, description, footer, binding_footerBar);
        }
        // Reached only through a break; the message uses the resource name of the id that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
