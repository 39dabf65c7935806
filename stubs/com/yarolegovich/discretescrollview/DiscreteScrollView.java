// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview), which no registry reached here serves:
// a horizontal RecyclerView that snaps one item to its centre and hands each child's distance from the centre,
// in item widths, to an item transformer. Only the members the gallery calls.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

public class DiscreteScrollView extends RecyclerView {

    private DiscreteScrollItemTransformer transformer;
    private boolean slideOnFling;
    private int flingThreshold = Integer.MAX_VALUE;
    private int transitionTimeMillis = 150;

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        new LinearSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                applyTransformer();
            }
        });
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
        applyTransformer();
    }

    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    public void setSlideOnFlingThreshold(int threshold) {
        this.flingThreshold = threshold;
    }

    public void setItemTransitionTimeMillis(int millis) {
        // Stored but never read here, unlike DiscreteScrollView, where it sets how long moving to
        // the next item takes.
        this.transitionTimeMillis = millis;
    }

    /** Without slide on fling, or under the threshold, a fling moves one item only. */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (!slideOnFling || Math.abs(velocityX) < flingThreshold) {
            velocityX = Integer.signum(velocityX) * Math.min(Math.abs(velocityX), getWidth());
        }
        return super.fling(velocityX, velocityY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
    }

    /** The adapter position of the child nearest the centre, or NO_POSITION when empty. */
    public int getCurrentItem() {
        View child = nearestChild();
        return child == null ? NO_POSITION : getChildAdapterPosition(child);
    }

    private View nearestChild() {
        View nearest = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (nearest == null || Math.abs(offsetOf(child)) < Math.abs(offsetOf(nearest))) nearest = child;
        }
        return nearest;
    }

    private float offsetOf(View child) {
        float center = (child.getLeft() + child.getRight()) / 2f;
        return child.getWidth() == 0 ? 0f : (center - getWidth() / 2f) / child.getWidth();
    }

    private void applyTransformer() {
        if (transformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The offset is not clamped here, so a child two items away gets 2, unlike
            // DiscreteScrollView, which keeps it between -1 and 1.
            transformer.transformItem(child, offsetOf(child));
        }
    }
}
