/*
 * Touch handler for the decrement arrow. It shows the arrow pressed while the finger is down or
 * moving, and on release lowers the number in the count field by one.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtil;

/**
 * ==================-点击监听
 */
class MinusTouchListener implements TouchListener {
	final WipeView owner;

	MinusTouchListener(WipeView ws) {
		this.owner = ws;
	}

	@Override
	public boolean onTouch(Widget w, MotionEvent e) {
		if(e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE) {
			owner.leftArrow.setPressed(true);
		} else if(e.getAction() == MotionEvent.ACTION_UP) {
			owner.leftArrow.setPressed(false);
			if(owner.countInput != null) {
				int count = CommonUtil.toInt(owner.countInput.getText());
				count -= 1;
				// The count is clamped at 1. A field showing 2 or 1 both end as 1, so the count
				// never drops below one.
				if(count <= 1) {
					count = 1;
				}
				owner.countInput.setText(count + "");
			}
		}
		return true;
	}
}
