/*
 * Enter-button handler: refreshes the selected copy's state, then checks in order whether it was
 * passed today, whether energy is enough, and whether bag slots are free. Depending on the result
 * it asks for confirmation, shows an alert or enters directly.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class EliteCopyEnterListener implements ClickListener {

	final ElitePanel panel;

	EliteCopyEnterListener(ElitePanel elitepanel) {
		panel = elitepanel;
	}

	@Override
	public boolean onClick(Widget w) {
		// updateState runs first, so the passed-today check reads state refreshed at click time.
		panel.selectedCopy.updateState();
		if (panel.selectedCopy.isPassedToday()) {
			MessageBox.showConfirm("\u8FDB\u5165",
					"\u4ECA\u65E5\u5DF2\u901A\u5173\u8FC7\u8BE5\u7CBE\u82F1\u526F\u672C\uFF01", new EnterConfirmListener(
							this), null);
		} else if (GameData.getInstance().getEnergy() < 5) {
			// Entry needs at least 5 energy, and below that only an alert is shown, with no way to
			// continue.
			MessageBox.showAlert("\u63D0\u793A", "\u5F53\u524D\u4F53\u529B\u4E0D\u8DB3\uFF01", null);
		} else if (GameData.getInstance().getFreeBagSlots() <= 0) {
			// A full bag does not block entry, and confirming reaches enterCopy through
			// OverflowConfirmListener.
			MessageBox
					.showConfirm("\u8FDB\u5165",
							"\u5F53\u524D\u80CC\u5305\u5DF2\u6EE1\uFF0C|\u8FDB\u5165\u5C06\u4F1A\u4E22\u5931\u6240\u6709\u7269\u54C1\u5956\u52B1\u3002|\u662F\u5426\u786E\u5B9A\u8FDB\u5165\uFF1F",
							new OverflowConfirmListener(this), null);
		} else {
			panel.enterCopy(panel.selectedCopy);
		}
		return true;
	}
}
