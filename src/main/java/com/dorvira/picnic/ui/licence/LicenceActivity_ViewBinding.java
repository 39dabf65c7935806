package com.dorvira.picnic.ui.licence;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dorvira.picnic.R;

import f1.b_2;
import f1.c_2;

public final class LicenceActivity_ViewBinding implements Unbinder {

    private LicenceActivity target;

    private View moveBackView;

    /**
     * Binds the description text and the back view, whose click calls onMoveBackClick on the
     * activity.
     */
    public LicenceActivity_ViewBinding(final LicenceActivity target, View source) {
        this.target = target;

        target.desc = c_2.c(source, R.id.licence_desc, "field 'desc'", TextView.class);

        moveBackView = c_2.b(source, R.id.licence_move_back, "method 'onMoveBackClick'");
        moveBackView.setOnClickListener(new b_2() {
            @Override
            public void b(View view) {
                target.onMoveBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        LicenceActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.desc = null;

        // The listener is removed before the view reference is dropped so the view no longer
        // reaches the activity.
        moveBackView.setOnClickListener(null);
        moveBackView = null;
    }
}
