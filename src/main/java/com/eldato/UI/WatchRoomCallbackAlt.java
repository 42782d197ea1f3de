/*
 * Watch button of the partner's 801 notice, with the same setup as WatchRoomCallback. When a
 * MailDialog exists, the stored room id becomes the panel's logId and a new BattleScreen3 popup is
 * installed and flagged for setup at phase 1.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class WatchRoomCallbackAlt implements ActionCallback {
	final ChatPacketHandler parent; final int value;
	WatchRoomCallbackAlt(final ChatPacketHandler parent, final int value) { this.parent = parent; this.value = value; }
	@Override
	public void onCallback(int param, String value2) {
		if (MailDialog.getInstance() != null) {
      parent.panel.logId = value;
      MailDialog.getInstance().popup =
          new BattleScreen3(parent.panel, true, false);
      MailDialog.getInstance().popupShown = true;
      parent.panel.applyResultPending = true;
      MailDialog.getInstance().popup.pendingInit = true;
      MailDialog.getInstance().popup.phase = 1;
    }
	}
}
