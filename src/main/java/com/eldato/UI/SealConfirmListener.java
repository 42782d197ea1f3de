/*
 * Confirm callback for sealing the first attribute slot: re-checks getEquipSoulStuffCount(1)
 * against cost[1] when the dialog returns, then calls seal(equipment, 1) or shows an alert.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;

class SealConfirmListener implements ActionCallback {

	final SealTouchListener listener;
	/**
	 * The array comes from getSealCost, and only index 1 is read.
	 */
	final int cost[];
	final Equipment equipment;

	SealConfirmListener(SealTouchListener seallistener, int[] info, Equipment equip) {
		listener = seallistener;
		cost = info;
		equipment = equip;
	}

	@Override
	public void onCallback(int result, String text) {
		// The count is checked at confirm time rather than when the dialog opened.
		if (GameData.getInstance().getEquipSoulStuffCount(1) >= cost[1]) {
			listener.panel.seal(equipment, 1);
		} else {
			MessageBox.showAlert("\u63D0\u793A", "\u9B42\u77F3\u4E0D\u8DB3\uFF0C\u65E0\u6CD5\u5370\u9B42\uFF01",
					null);
		}
	}
}
