/*
 * Declares a paging view over an untyped item list. It reports page changes and checked-item
 * states to listeners, and resets a page's zoom either at once or animated.
 */
package com.dorvira.picnic.ui.photo.common.pager;

import android.util.SparseBooleanArray;
import android.view.View;

import java.util.List;

public interface Pager {

	void setItems(List items);

	void setOnPageChangeListener(OnPageSelectedListener listener);

	void setOnSelectionChangeListener(SelectionListener listener);

	void resetZoom(int position);

	/**
	 * Animated variant of resetZoom, whose start and end are reported through AnimationListener.
	 */
	void animateZoomReset(int position, AnimationListener listener);

	View getPageView(int position);

	interface OnPageSelectedListener {
		void onPageSelected(int position, boolean fromUser);
	}

	interface AnimationListener {
		void onAnimationStart();
		void onAnimationEnd();
	}

	interface SelectionListener {
		void onCheckedStatesChanged(SparseBooleanArray checkedStates);
	}
}
