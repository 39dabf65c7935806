/*
 * Inflates the front entrance layout and exposes its dim overlay, two FrontEntranceView instances,
 * a logo ImageView, a caption TextView, a TextureVideoView and seven Guidelines as typed final
 * fields. Control always runs inflate, then bind, then the private constructor. bind walks the
 * thirteen ids in a fixed order and either returns a complete binding or throws for the first id
 * it cannot find. The binding holds only these references, so bind can be called again on the same
 * root to get a new one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvira.picnic.R;
import com.dorvira.picnic.ui.front.FrontEntranceView;
import com.dorvira.picnic.ui.front.TextureVideoView;

/**
 * Holds the views of one inflated layout whose root is a ConstraintLayout. Every child is
 * required, so an instance exists only after all thirteen lookups in bind have found their view.
 */
public final class FrontEntranceBinding implements ViewBinding {
    /**
     * The same object that bind received as rootView. It is exposed only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Typed only as View, so any view class under dim_overlay satisfies the lookup.
     */
    @NonNull
    public final View dimOverlay;

    @NonNull
    public final Guideline guidelineTop;

    @NonNull
    public final Guideline guidelineStart;

    @NonNull
    public final Guideline guidelineEnd;

    @NonNull
    public final Guideline guidelineBottom;

    /**
     * frontEntrance and frontEntranceSecond share one class and are told apart only by their ids,
     * front_entrance and front_entrance_second.
     */
    @NonNull
    public final FrontEntranceView frontEntrance;

    @NonNull
    public final FrontEntranceView frontEntranceSecond;

    @NonNull
    public final ImageView logoImage;

    /**
     * Found under front_entrance_guideline_left, not guideline_left; the field name drops the
     * prefix, so renaming the id in the layout means changing the lookup in bind.
     */
    @NonNull
    public final Guideline guidelineLeft;

    /**
     * Likewise found under front_entrance_guideline_right.
     */
    @NonNull
    public final Guideline guidelineRight;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final Guideline guidelineCenter;

    @NonNull
    public final TextureVideoView backgroundVideo;

    /**
     * Private, so instances come only from bind, which has already rejected every null argument.
     */
    private FrontEntranceBinding(@NonNull ConstraintLayout rootLayout,
        @NonNull View dimOverlay, @NonNull Guideline guidelineTop, @NonNull Guideline guidelineStart,
        @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineBottom,
        @NonNull FrontEntranceView frontEntrance, @NonNull FrontEntranceView frontEntranceSecond,
        @NonNull ImageView logoImage, @NonNull Guideline guidelineLeft,
        @NonNull Guideline guidelineRight, @NonNull TextView captionText,
        @NonNull Guideline guidelineCenter, @NonNull TextureVideoView backgroundVideo) {
        this.rootLayout = rootLayout;
        this.dimOverlay = dimOverlay;
        this.guidelineTop = guidelineTop;
        this.guidelineStart = guidelineStart;
        this.guidelineEnd = guidelineEnd;
        this.guidelineBottom = guidelineBottom;
        this.frontEntrance = frontEntrance;
        this.frontEntranceSecond = frontEntranceSecond;
        this.logoImage = logoImage;
        this.guidelineLeft = guidelineLeft;
        this.guidelineRight = guidelineRight;
        this.captionText = captionText;
        this.guidelineCenter = guidelineCenter;
        this.backgroundVideo = backgroundVideo;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates without attaching, so the inflater returns the new layout root rather than parent.
     * Parent still supplies the root's LayoutParams. With attachToParent true, the view is added
     * by hand before bind runs, so a missing child throws with the view already inside parent.
     */
    @NonNull
    public static FrontEntranceBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.front_entrance, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout. The cast happens only when the instance is built, so a
     * missing child is reported before a wrong root class.
     */
    @NonNull
    public static FrontEntranceBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out with its id.
        int id;
        missingId: {
            id = R.id.dim_overlay;
            // findChildViewById searches the descendants of rootView. A view under this id but of
            // another class fails with ClassCastException on assignment, not with the missing-view
            // error.
            View dimOverlay = ViewBindings.findChildViewById(rootView, id);
            if (dimOverlay == null) {
                break missingId;
            }

            // The lookup order decides which id is reported when several views are missing; with
            // all present, the order does not change the result.
            id = R.id.guideline_top;
            Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
            if (guidelineTop == null) {
                break missingId;
            }

            id = R.id.guideline_start;
            Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
            if (guidelineStart == null) {
                break missingId;
            }

            id = R.id.guideline_end;
            Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
            if (guidelineEnd == null) {
                break missingId;
            }

            id = R.id.guideline_bottom;
            Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
            if (guidelineBottom == null) {
                break missingId;
            }

            id = R.id.front_entrance;
            FrontEntranceView frontEntrance = ViewBindings.findChildViewById(rootView, id);
            if (frontEntrance == null) {
                break missingId;
            }

            id = R.id.front_entrance_second;
            FrontEntranceView frontEntranceSecond = ViewBindings.findChildViewById(rootView, id);
            if (frontEntranceSecond == null) {
                break missingId;
            }

            id = R.id.logo_image;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            // These two lookups use the prefixed ids, unlike the guidelines found above.
            id = R.id.front_entrance_guideline_left;
            Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
            if (guidelineLeft == null) {
                break missingId;
            }

            id = R.id.front_entrance_guideline_right;
            Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
            if (guidelineRight == null) {
                break missingId;
            }

            id = R.id.caption_text;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = R.id.guideline_center;
            Guideline guidelineCenter = ViewBindings.findChildViewById(rootView, id);
            if (guidelineCenter == null) {
                break missingId;
            }

            // Last lookup, so when it fails every earlier child was present.
            id = R.id.background_video;
            TextureVideoView backgroundVideo = ViewBindings.findChildViewById(rootView, id);
            if (backgroundVideo == null) {
                break missingId;
            }

            // Seven Guideline arguments share one type, so swapping two of them compiles without
            // error; the order must follow the constructor's parameter list.
            return new FrontEntranceBinding((ConstraintLayout) rootView, dimOverlay, guidelineTop,
                    guidelineStart, guidelineEnd, guidelineBottom, frontEntrance,
                    frontEntranceSecond, logoImage, guidelineLeft, guidelineRight,
                    captionText, guidelineCenter, backgroundVideo);
        }
        // Turns the numeric id into its resource name for the message. If the id is unknown to
        // these resources, Resources.NotFoundException is thrown instead.
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the full name in package:type/entry form, for example ending in
        // id/caption_text.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
