/*
 * Gives typed access to the two images of the shutter layout after merging that layout straight
 * into a parent view group. The static inflate is the only way to get an instance: it adds the
 * layout's children to the parent and then finds them there by id. The parent passed in becomes
 * the binding's root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dorvira.picnic.R;

/**
 * Binding for R.layout.view_shutter, a merge layout inflated into the ShutterView itself.
 */
public final class ShutterViewBinding implements ViewBinding {
    /**
     * Holds the parent given to inflate, because a merge layout has no root view of its own to
     * return from getRoot.
     */
    @NonNull
    private final ViewGroup rootView;

    @NonNull
    public final ImageView shutterIcon;

    @NonNull
    public final ImageView shutterBackground;

    private ShutterViewBinding(@NonNull ViewGroup rootView, @NonNull ImageView shutterIcon,
                               @NonNull ImageView shutterBackground) {
        this.rootView = rootView;
        this.shutterIcon = shutterIcon;
        this.shutterBackground = shutterBackground;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** A merge layout needs its parent, and is always attached to it. */
    @NonNull
    public static ShutterViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
                                             boolean attachToParent) {
        inflater.inflate(R.layout.view_shutter, parent);
        // The ids are looked up across the whole parent, which by now holds the merged children;
        // both results are taken as non-null without a check.
        return new ShutterViewBinding(parent, parent.findViewById(R.id.shutter_icon),
                parent.findViewById(R.id.shutter_background));
    }
}
