/*
 * Calls proceed only when canProceed allows it, and always reports the click as handled.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

class TaskCheckListener implements ClickListener {
	final GuideManager owner;

	TaskCheckListener(GuideManager owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (owner.canProceed()) {
			owner.proceed();
		}

		return true;
	}
}
