/*
 * Touch handler for sealButton2, working like the first-slot handler but on seal attribute index
 * 1. It requires at least two attribute rows, refuses levels at or above getMaxSealLevel, and
 * opens a confirmation handled by SealConfirmListener2.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.Equipment;

class SealTouchListener2 implements TouchListener {

	final GatherPanel panel;

	SealTouchListener2(GatherPanel gatherpanel) {
		panel = gatherpanel;
	}

	@Override
	public boolean onTouch(Widget sender, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only down and up are handled: down sets the pressed state and up clears it before
			// the checks run.
			panel.sealButton2.setPressed(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			panel.sealButton2.setPressed(false);
			Equipment equip = panel.getSelectedEquipment();
			if (equip == null) {
				return true;
			}
			int info[][] = equip.getSealAttrs();
			// Equipment with fewer than two seal attributes ends the touch without a message.
			if (info == null || info.length < 2) {
				return true;
			}
			int sealInfo[] = info[1];
			if (sealInfo != null) {
				if (sealInfo[1] >= Equipment.getMaxSealLevel()) {
					MessageBox.showAlert("\u63D0\u793A",
							"\u8BE5\u5C5E\u6027\u5DF2\u8FBE\u6700\u9AD8\u7EA7\uFF0C\u65E0\u6CD5\u518D\u5370\u9B42",
							null);
				} else {
					// The cost is looked up by the current level sealInfo[1], and a null cost
					// shows nothing.
					int cost[] = equip.getSealCost(sealInfo[1]);
					if (cost != null) {
						MessageBox
								.showConfirm("\u5370\u9B42",
										(new StringBuilder())
												.append("\u5370\u9B42\u9700\u8981")
												.append(cost[1])
												.append("\u4E2A\u9B42\u77F3|\u662F\u5426\u786E\u5B9A\uFF1F")
												.toString(),
										new SealConfirmListener2(this, cost, equip), null);
					}
				}
			}
		}
		return true;
	}
}
