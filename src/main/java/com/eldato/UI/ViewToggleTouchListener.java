/*
 * Presses the toggle button on down and move. On release it flips the panel between view modes 1
 * and 2, and each flip resets the view, swaps the button image and clears touchAreas.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class ViewToggleTouchListener implements TouchListener {
	final RefinePanel panel;

	ViewToggleTouchListener(RefinePanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onTouch(Widget widget, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				this.panel.viewToggleButton.setPressed(false);
				// Any mode other than 1, including 0, switches to mode 1, and only leaving mode 1
				// also clears selecting.
				if (this.panel.viewMode == 1) {
					this.panel.resetView();
					this.panel.viewToggleButton.setImage(this.panel.viewToggleImage2);
					this.panel.selecting = false;
					this.panel.viewMode = 2;
				} else {
					this.panel.resetView();
					this.panel.viewToggleButton.setImage(this.panel.viewToggleImage1);
					this.panel.viewMode = 1;
				}

				this.panel.touchAreas = (int[][]) null;
			}
		} else {
			this.panel.viewToggleButton.setPressed(true);
		}

		return true;
	}
}
