/*
 * Reset-button handler: shows an alert when the city has no resettable copies or when coin is
 * below resetCost. Otherwise it asks for confirmation, showing the resettable count, resetCost and
 * resetTimesLeft, and confirming goes through ResetConfirmListener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class ResetCopyClickListener implements ClickListener {

	final ElitePanel panel;

	ResetCopyClickListener(ElitePanel elitepanel) {
		panel = elitepanel;
	}

	@Override
	public boolean onClick(Widget w) {
		// The checks run in order, so a city with nothing to reset reports that even when coin is
		// also short.
		if (ElitePanel.countResettable(panel.copies) <= 0) {
			MessageBox.showAlert("\u63D0\u793A", "\u6B64\u57CE\u6CA1\u6709\u53EF\u91CD\u7F6E\u7684\u7CBE\u82F1\u526F\u672C\uFF01",
					null);
		} else if (panel.resetCost > GameData.getInstance().getCoin()) {
			MessageBox.showAlert("\u63D0\u793A", "\u91D1\u952D\u4E0D\u8DB3\uFF0C\u65E0\u6CD5\u91CD\u7F6E\uFF01",
					null);
		} else {
			// countResettable is called again here for the dialog text, reading panel.copies at
			// click time.
			MessageBox
					.showConfirm(
							"\u91CD\u7F6E",
							(new StringBuilder())
									.append("\u91CD\u7F6E")
									.append(ElitePanel.countResettable(panel.copies))
									.append("\u4E2A\u7CBE\u82F1\u526F\u672C\u9700\u8981<img>/ui/menu_icon_yb.png</><0xffffff00>")
									.append(panel.resetCost)
									.append("</>\u91D1\u952D|\u5F53\u524D\u57CE\u5E02\u4ECA\u65E5\u8FD8\u53EF\u91CD\u7F6E")
									.append(panel.resetTimesLeft)
									.append("\u6B21|\u662F\u5426\u786E\u5B9A\uFF1F")
									.toString(),
							new ResetConfirmListener(this), null);
		}
		return true;
	}
}
