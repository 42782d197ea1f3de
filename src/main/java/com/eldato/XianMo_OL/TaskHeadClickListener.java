package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * The task guide head at the top right: walks to the target of the task it shows.
 */
class TaskHeadClickListener implements ClickListener {
	final CityScene owner;

	TaskHeadClickListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (owner.npcDialogData != null) {
			owner.findPathByTask(owner.npcDialogData);
		}
		return true;
	}
}
