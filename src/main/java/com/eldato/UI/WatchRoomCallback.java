/*
 * Watch button of the owner's 801 notice. When a MailDialog exists, the room id becomes the
 * panel's logId and a new BattleScreen3 is installed as the shown popup, set for setup at phase 1;
 * otherwise nothing happens.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class WatchRoomCallback implements ActionCallback {
	final ChatPacketHandler parent; final int value;
	WatchRoomCallback(final ChatPacketHandler parent, final int value) { this.parent = parent; this.value = value; }
	@Override
	public void onCallback(int param, String value) {
      if (MailDialog.getInstance() != null) {
        // The String parameter named value hides the field, so this.value is needed to read the
        // stored room id.
        parent.panel.logId = this.value;
        MailDialog.getInstance().popup =
            new BattleScreen3(
                parent.panel, true, false);
        MailDialog.getInstance().popupShown = true;
        parent.panel.applyResultPending = true;
        MailDialog.getInstance().popup.pendingInit = true;
        MailDialog.getInstance().popup.phase = 1;
      }
    }
}
