/*
 * Manual-stop button handler that stops the owner's wipe and consumes the click.
 */
package com.eldato.UI;

/**
 * 手动停止按钮点击监听
 */
class RefreshClickListener2 implements ClickListener {
	final WipeView owner;

	RefreshClickListener2(WipeView ws) {
		this.owner = ws;
	}

	@Override
	public boolean onClick(Widget w) {
		owner.stopWipe();
		return true;
	}
}
