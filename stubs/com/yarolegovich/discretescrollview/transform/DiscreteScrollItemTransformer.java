// Stand-in for DiscreteScrollView's item transformer (com.yarolegovich:discrete-scrollview): see DiscreteScrollView.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: the item's distance from the centre in item widths, 0 at the centre, negative to the left. */
    void transformItem(View item, float position);
}
