/*
 * Extends the base fragment binding: after the base sets the animation duration, a required back
 * view gets a debounced click listener that calls onMoveBackClick on the fragment. unbind detaches
 * that listener, rejects a second call and then lets the base finish.
 */
package com.dorvira.picnic.ui.notice.top;

import android.view.View;

import com.dorvira.picnic.R;
import com.dorvira.picnic.ui.base.BaseFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class TopMenuFragment_ViewBinding extends BaseFragment_ViewBinding {

    private TopMenuFragment target;

    private View moveBackView;

    public TopMenuFragment_ViewBinding(final TopMenuFragment target, View source) {
        // The base reads the duration resource through the source view's context, before any view
        // lookup here.
        super(target, source.getContext());
        this.target = target;

        moveBackView = Utils.findRequiredView(source, R.id.notice_top_move_back, "method 'onMoveBackClick'");
        moveBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onMoveBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        TopMenuFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        moveBackView.setOnClickListener(null);
        moveBackView = null;

        super.unbind();
    }
}
