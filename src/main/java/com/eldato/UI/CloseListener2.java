/*
 * Click listener that closes its equip panel and reports every click as handled.
 */
package com.eldato.UI;

class CloseListener2 implements ClickListener {
	final EquipPanel panel;
	CloseListener2(EquipPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onClick(Widget widget) {
		this.panel.close();
		return true;
	}

}
