/*
 * Handles the gather button by choosing between quick gather and single gather, checking coin
 * against panel.gatherCost. It then asks for confirmation, gathers at once, or shows a shortage
 * alert. Whether the dialog appears depends on the static askQuickGather and askGather flags,
 * which all GatherPanel instances share.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class CollectClickListener implements ClickListener {

	final GatherPanel panel;

	CollectClickListener(GatherPanel gatherpanel) {
		panel = gatherpanel;
	}

	@Override
	public boolean onClick(Widget w) {
		// Quick gather always runs the coin check, while single gather skips it when gatherCost is
		// 0 or less.
		if (panel.quickGatherCheck.isChecked()) {
			if (GameData.getInstance().getCoin() >= panel.gatherCost) {
				// In the dialog, confirming calls quickGather through CollectConfirmListener, and
				// the option callback goes to CollectDontAskListener, which updates
				// askQuickGather.
				if (GatherPanel.askQuickGather) {
					MessageBox
							.showConfirmWithOption("\u91C7\u96C6",
									(new StringBuilder()).append("\u82B1\u8D39<img>/ui/menu_icon_yb.png</>").append(panel.gatherCost).append("\u8FDB\u884C10\u6B21\u91C7\u96C6|\u662F\u5426\u786E\u5B9A\uFF1F").toString(), "\u4E0D\u518D\u8BE2\u95EE", 
									new CollectConfirmListener(this), null, new CollectDontAskListener(this), 0, 0);
				} else {
					panel.quickGather();
				}
			} else {
				MessageBox.showAlert("\u63D0\u793A", "\u91D1\u952D\u4E0D\u8DB3\uFF0C\u65E0\u6CD5\u5FEB\u901F\u91C7\u96C6\uFF01",
						null);
			}
		} else if (panel.gatherCost > 0) {
			if (GameData.getInstance().getCoin() >= panel.gatherCost) {
				// Confirming goes through CollectRetryListener, which calls gather, and the option
				// callback goes to CollectCancelListener.
				if (GatherPanel.askGather) {
					MessageBox
							.showConfirmWithOption("\u91C7\u96C6",
									(new StringBuilder()).append("\u82B1\u8D39<img>/ui/menu_icon_yb.png</>")
											.append(panel.gatherCost).append("\u8FDB\u884C\u91C7\u96C6|\u662F\u5426\u786E\u5B9A\uFF1F")
											.toString(),
									"\u4E0D\u518D\u8BE2\u95EE",
									new CollectRetryListener(this), null,
									new CollectCancelListener(this), 0, 0);
				} else {
					panel.gather();
				}
			} else {
				MessageBox.showAlert("\u63D0\u793A", "\u91D1\u952D\u4E0D\u8DB3\uFF0C\u65E0\u6CD5\u91C7\u96C6\uFF01",
						null);
			}
		} else {
			// A free gather, with cost 0 or below, skips both the coin check and the dialog.
			panel.gather();
		}
		return true;
	}
}
