/*
 * Connects a HelpActivity to its layout: the constructor looks up two required text views and two
 * clickable views, and wires debounced clicks to the activity's handlers, while unbind reverses
 * each step. Views are found under the passed source view, so it must already hold the inflated
 * layout, and Butter Knife's required lookups throw if an id is missing.
 */
package com.dorvira.picnic.ui.help;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dorvira.picnic.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class HelpActivity_ViewBinding implements Unbinder {

    /**
     * Non-null while bound; unbind clears it so that a second unbind call throws.
     */
    private HelpActivity target;

    /**
     * Kept only so that unbind can detach the click listeners set in the constructor.
     */
    private View moveBackView;
    private View helpButton;

    public HelpActivity_ViewBinding(final HelpActivity target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.help_top_title, "field 'title'", TextView.class);
        target.desc = Utils.findRequiredViewAsType(source, R.id.help_desc, "field 'desc'", TextView.class);

        moveBackView = Utils.findRequiredView(source, R.id.help_move_back, "method 'onMoveBackClick'");
        moveBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onMoveBackClick();
            }
        });

        helpButton = Utils.findRequiredView(source, R.id.help_button, "method 'onDescriptionAndResourceClick'");
        helpButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onDescriptionAndResourceClick();
            }
        });
    }

    @Override
    public void unbind() {
        HelpActivity target = this.target;
        // Stops a repeated unbind here, before it would reach the view fields that were already
        // set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.desc = null;

        moveBackView.setOnClickListener(null);
        moveBackView = null;
        helpButton.setOnClickListener(null);
        helpButton = null;
    }
}
