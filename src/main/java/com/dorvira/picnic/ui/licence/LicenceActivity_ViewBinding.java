/*
 * Binds a LicenceActivity's description text view and a back view whose debounced clicks call
 * onMoveBackClick; unbind nulls the field and the listener, and can run only once per binder.
 */
package com.dorvira.picnic.ui.licence;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dorvira.picnic.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class LicenceActivity_ViewBinding implements Unbinder {

    private LicenceActivity target;

    /**
     * Kept only so that its listener can be removed during unbind.
     */
    private View moveBackView;

    public LicenceActivity_ViewBinding(final LicenceActivity target, View source) {
        this.target = target;

        // Fails at construction if the id is absent or the view is not a TextView.
        target.desc = Utils.findRequiredViewAsType(source, R.id.licence_desc, "field 'desc'", TextView.class);

        moveBackView = Utils.findRequiredView(source, R.id.licence_move_back, "method 'onMoveBackClick'");
        moveBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onMoveBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        LicenceActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the views are cleared, so any later unbind fails at the check above.
        this.target = null;

        target.desc = null;

        moveBackView.setOnClickListener(null);
        moveBackView = null;
    }
}
