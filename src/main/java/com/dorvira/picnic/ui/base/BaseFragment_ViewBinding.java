/*
 * Gives a fragment its defaultDuration from an integer resource; subclasses chain to these
 * constructors and to unbind, which has no state of its own to clear.
 */
package com.dorvira.picnic.ui.base;

import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.dorvira.picnic.R;

public class BaseFragment_ViewBinding implements Unbinder {

    @Deprecated
    public BaseFragment_ViewBinding(BaseFragment target, View source) {
        this(target, source.getContext());
    }

    /**
     * Needs only a Context, so subclasses can pass source.getContext() before doing their own view
     * lookups.
     */
    public BaseFragment_ViewBinding(BaseFragment target, Context context) {
        target.defaultDuration = context.getResources().getInteger(R.integer.base_view_anim_duration);
    }

    @Override
    @CallSuper
    public void unbind() {
    }
}
