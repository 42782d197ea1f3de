/*
 * Presses the reset button on down and move. On up it releases the button, clears the panel's
 * scrolling flag and touch areas, and sets needsRefresh.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class ResetTouchListener implements TouchListener {
	final RefinePanel panel;

	ResetTouchListener(RefinePanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onTouch(Widget widget, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				this.panel.resetButton.setPressed(false);
				this.panel.scrolling = false;
				this.panel.needsRefresh = true;
				this.panel.touchAreas = (int[][]) null;
			}
		} else {
			this.panel.resetButton.setPressed(true);
		}

		return true;
	}
}
