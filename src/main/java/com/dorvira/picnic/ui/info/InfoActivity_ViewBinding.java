package com.dorvira.picnic.ui.info;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dorvira.picnic.R;

import f1.b_2;
import f1.c_2;

public final class InfoActivity_ViewBinding implements Unbinder {

    private InfoActivity target;

    private View moveBackView;
    private View openSourceLicenceView;

    /**
     * Fields are looked up first, then each clickable view gets a listener that forwards to the
     * matching activity method.
     */
    public InfoActivity_ViewBinding(final InfoActivity target, View source) {
        this.target = target;

        target.version = c_2.c(source, R.id.program_info_version, "field 'version'", TextView.class);

        moveBackView = c_2.b(source, R.id.program_info_move_back, "method 'onMoveBackClick'");
        moveBackView.setOnClickListener(new b_2() {
            @Override
            public void b(View view) {
                target.onMoveBackClick();
            }
        });

        openSourceLicenceView = c_2.b(source, R.id.program_info_open_source_licence, "method 'onOpenSourceLicence'");
        openSourceLicenceView.setOnClickListener(new b_2() {
            @Override
            public void b(View view) {
                target.onOpenSourceLicence();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read and cleared first, so a second unbind fails with
        // IllegalStateException instead of clearing twice.
        InfoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.version = null;

        // The anonymous listeners hold the activity; detaching them drops the views' references to
        // it.
        moveBackView.setOnClickListener(null);
        moveBackView = null;
        openSourceLicenceView.setOnClickListener(null);
        openSourceLicenceView = null;
    }
}
