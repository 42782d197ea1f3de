/*
 * Touch handler for sealButton1: presses the button on down, and on up reads the selected
 * equipment's first seal attribute. If that attribute's level in info[1] is at getMaxSealLevel it
 * shows an alert. Otherwise it fetches the cost for that level and opens a confirmation handled by
 * SealConfirmListener.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.Equipment;

class SealTouchListener implements TouchListener {

	final GatherPanel panel;

	SealTouchListener(GatherPanel gatherpanel) {
		panel = gatherpanel;
	}

	@Override
	public boolean onTouch(Widget sender, MotionEvent event) {
		// Only the release opens the seal dialog.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			panel.sealButton1.setPressed(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			panel.sealButton1.setPressed(false);
			Equipment equip = panel.getSelectedEquipment();
			// A null equipment, attribute table, first entry or cost ends the touch with no
			// dialog.
			if (equip != null && equip.getSealAttrs() != null) {
				int info[] = equip.getSealAttrs()[0];
				if (info != null) {
					// The comparison is >=, so a level of 10 against a maximum of 10 is refused.
					if (info[1] >= Equipment.getMaxSealLevel()) {
						MessageBox.showAlert("\u63D0\u793A",
								"\u8BE5\u5C5E\u6027\u5DF2\u8FBE\u6700\u9AD8\u7EA7\uFF0C\u65E0\u6CD5\u518D\u5370\u9B42",
								null);
					} else {
						int cost[] = equip.getSealCost(info[1]);
						if (cost != null) {
							MessageBox
									.showConfirm("\u5370\u9B42",
											(new StringBuilder())
													.append("\u5370\u9B42\u9700\u8981")
													.append(cost[1])
													.append("\u4E2A\u9B42\u77F3|\u662F\u5426\u786E\u5B9A\uFF1F")
													.toString(),
											new SealConfirmListener(this, cost, equip), null);
						}
					}
				}
			}
		}
		// Any other action, such as a move, only returns true.
		return true;
	}
}
