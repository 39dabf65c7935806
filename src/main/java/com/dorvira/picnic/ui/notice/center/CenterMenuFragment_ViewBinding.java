/*
 * Extends the base fragment binding with a required WebView assigned to the fragment's notice
 * field. The base constructor sets the animation duration first, and unbind clears notice before
 * handing off to the base.
 */
package com.dorvira.picnic.ui.notice.center;

import android.view.View;
import android.webkit.WebView;

import com.dorvira.picnic.R;
import com.dorvira.picnic.ui.base.BaseFragment_ViewBinding;

import butterknife.internal.Utils;

public final class CenterMenuFragment_ViewBinding extends BaseFragment_ViewBinding {

    private CenterMenuFragment target;

    public CenterMenuFragment_ViewBinding(CenterMenuFragment target, View source) {
        super(target, source.getContext());
        this.target = target;

        target.notice = Utils.findRequiredViewAsType(source, R.id.notice_center_view, "field 'notice'", WebView.class);
    }

    @Override
    public void unbind() {
        CenterMenuFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.notice = null;

        // Runs after this class's own cleanup, as the base's @CallSuper unbind expects.
        super.unbind();
    }
}
