package com.dorvira.picnic.ui.photo.common.pager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvira.picnic.R;
import com.dorvira.picnic.ui.base.BaseFragment_ViewBinding;

import f1.c_2;

/**
 * Binds three views plus an error colour and drawable from resources; the base class supplies
 * defaultDuration.
 */
public final class PhotoHolderFragment_ViewBinding extends BaseFragment_ViewBinding {

    private PhotoHolderFragment target;

    public PhotoHolderFragment_ViewBinding(PhotoHolderFragment target, View source) {
        super(target, source.getContext());
        this.target = target;

        target.imageView = c_2.c(source, R.id.photo_photo_image, "field 'imageView'", PhotoImageView.class);
        target.invalidText = c_2.c(source, R.id.photo_invalid_text, "field 'invalidText'", TextView.class);
        target.progress = c_2.c(source, R.id.photo_holder_progress, "field 'progress'", ImageView.class);

        // The error colour and drawable are read at bind time, and unbind clears only the view
        // fields, not these.
        Context context = source.getContext();
        target.errorBackGroundColor = androidx.core.content.a_2.c(context, R.color.colorGray);
        target.errorDrawable = androidx.core.content.a_2.e(context, R.drawable.icon_error);
    }

    @Override
    public void unbind() {
        PhotoHolderFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.invalidText = null;
        target.progress = null;

        super.unbind();
    }
}
