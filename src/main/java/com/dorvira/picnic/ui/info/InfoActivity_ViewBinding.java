/*
 * Attaches an InfoActivity to its layout: one required text view goes into the activity's version
 * field, and two views forward debounced clicks to the back and licence handlers. unbind clears
 * the field, detaches both listeners and drops this binder's target, so a repeated call throws.
 */
package com.dorvira.picnic.ui.info;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dorvira.picnic.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class InfoActivity_ViewBinding implements Unbinder {

    private InfoActivity target;

    /**
     * Held so that unbind can remove the listeners set in the constructor.
     */
    private View moveBackView;
    private View openSourceLicenceView;

    public InfoActivity_ViewBinding(final InfoActivity target, View source) {
        this.target = target;

        target.version = Utils.findRequiredViewAsType(source, R.id.program_info_version, "field 'version'", TextView.class);

        moveBackView = Utils.findRequiredView(source, R.id.program_info_move_back, "method 'onMoveBackClick'");
        moveBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onMoveBackClick();
            }
        });

        openSourceLicenceView = Utils.findRequiredView(source, R.id.program_info_open_source_licence, "method 'onOpenSourceLicence'");
        openSourceLicenceView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onOpenSourceLicence();
            }
        });
    }

    @Override
    public void unbind() {
        InfoActivity target = this.target;
        // A null target means the bindings were already released; failing here keeps the view
        // fields from being cleared twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.version = null;

        moveBackView.setOnClickListener(null);
        moveBackView = null;
        openSourceLicenceView.setOnClickListener(null);
        openSourceLicenceView = null;
    }
}
