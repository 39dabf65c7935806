/*
 * Holds the camera screen layout's root ConstraintLayout, its banner container and two permission
 * text views. The only entry point is the one-argument inflate. It inflates with no parent and
 * builds the binding directly from findViewById lookups, with no separate bind step.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dorvira.picnic.R;

/**
 * Binding for R.layout.activity_home, the camera screen's activity layout.
 */
public final class HomeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout bannerContainer;

    @NonNull
    public final TextView permissionLabel;

    @NonNull
    public final TextView permissionHint;

    private HomeBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout bannerContainer,
                        @NonNull TextView permissionLabel, @NonNull TextView permissionHint) {
        this.rootView = rootView;
        this.bannerContainer = bannerContainer;
        this.permissionLabel = permissionLabel;
        this.permissionHint = permissionHint;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attach, the returned view is the layout's root itself, and the
        // cast expects it to be a ConstraintLayout.
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.activity_home, null, false);
        // findViewById searches the root and its descendants. The three results go to the
        // constructor in the order banner, label, hint.
        return new HomeBinding(root, root.findViewById(R.id.banner_container),
                root.findViewById(R.id.permission_label), root.findViewById(R.id.permission_hint));
    }
}
