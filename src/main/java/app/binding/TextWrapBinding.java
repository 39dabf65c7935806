/*
 * Binds the text_wrap layout: four guidelines, an icon, a wrapping text view and a title under a
 * ConstraintLayout root. bind checks those seven children in order and throws a
 * NullPointerException naming the first missing id. inflate inflates R.layout.text_wrap, adds it
 * to parent if asked, and delegates to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;
import com.dorvira.picnic.ui.common.CharacterWrapTextView;

public final class TextWrapBinding implements ViewBinding {
    /**
     * Root returned by getRoot; bind stores the same object in contentLayout.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final Guideline guidelineTop;

    @NonNull
    public final Guideline guidelineStart;

    @NonNull
    public final Guideline guidelineEnd;

    @NonNull
    public final Guideline guidelineBottom;

    @NonNull
    public final ImageView iconImage;

    /**
     * Filled from R.id.wrap_text and typed as CharacterWrapTextView, so the layout must declare
     * that class for this id.
     */
    @NonNull
    public final CharacterWrapTextView wrapText;

    @NonNull
    public final TextView titleText;

    /**
     * Not a separate child: bind casts the root into it, so it and getRoot return the same object.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    private TextWrapBinding(@NonNull ConstraintLayout rootLayout,
        @NonNull Guideline guidelineTop, @NonNull Guideline guidelineStart,
        @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineBottom,
        @NonNull ImageView iconImage, @NonNull CharacterWrapTextView wrapText,
        @NonNull TextView titleText, @NonNull ConstraintLayout contentLayout) {
        this.rootLayout = rootLayout;
        this.guidelineTop = guidelineTop;
        this.guidelineStart = guidelineStart;
        this.guidelineEnd = guidelineEnd;
        this.guidelineBottom = guidelineBottom;
        this.iconImage = iconImage;
        this.wrapText = wrapText;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * When attachToParent is false, the root carries LayoutParams built from parent but is not
     * added; the caller must add it, for example a RecyclerView adapter.
     */
    @NonNull
    public static TextWrapBinding inflate(@NonNull LayoutInflater inflater,
        @NonNull ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.text_wrap, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextWrapBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out with its id.
        int id;
        missingId: {
            id = R.id.text_wrap_guideline_top;
            Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
            if (guidelineTop == null) {
                break missingId;
            }

            id = R.id.text_wrap_guideline_start;
            Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
            if (guidelineStart == null) {
                break missingId;
            }

            id = R.id.text_wrap_guideline_end;
            Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
            if (guidelineEnd == null) {
                break missingId;
            }

            id = R.id.text_wrap_guideline_bottom;
            Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
            if (guidelineBottom == null) {
                break missingId;
            }

            id = R.id.text_wrap_icon_image;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.wrap_text;
            CharacterWrapTextView wrapText = ViewBindings.findChildViewById(rootView, id);
            if (wrapText == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // Cast only after all seven lookups pass, so a missing child is reported before a
            // wrong root type would throw ClassCastException.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            // The root is cast a second time for the root field; both references point to one
            // ConstraintLayout.
            return new TextWrapBinding((ConstraintLayout) rootView, guidelineTop, guidelineStart,
                    guidelineEnd, guidelineBottom, iconImage, wrapText, titleText, contentLayout);
        }
        // Reached only through a break, so id is the id of the first lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
