package com.eldato.UI;

/**
 * Closes the area picker of the cross-server sign-up without signing up.
 */
class PickerCloseListener implements ClickListener {
	final CrossServerMenu owner;

	PickerCloseListener(CrossServerMenu owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.showAreaPicker = false;
		return true;
	}
}
