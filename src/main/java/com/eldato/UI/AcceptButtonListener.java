/*
 * Handles a tap on the left button of a request row. For a friend request (act 2202) while the
 * friend list is full, it shows the limit, drops the stored message and flags the row for
 * deletion. Otherwise it marks a tower invite (act 2859) as accepted in the entry data and hands
 * the act to the dialog to send.
 */
package com.eldato.UI;

import org.json.JSONException;

import com.eldato.XianMo_OL.MessageManager2;

class AcceptButtonListener implements ClickListener {

	AcceptButtonListener(MessageItemView messageitemview1,
			MailDialog maildialog) {
		item = messageitemview1;
		screen = maildialog;
	}

	@Override
	public boolean onClick(Widget g) {
		// The removal on the full-list path reads selectedRequest, so the row is selected before
		// either branch runs.
		item.screen.selectedRequest = item.self;
		if (item.entry.act == 2202 && FlowerPhotoScreen.isFriendListFull()) {
			MessageBox.showTip("提示", "您的好友数已达最大" + FlowerPhotoScreen.getMaxFriendCount(), null);
			MessageManager2.getInstance().removeMessage(
					item.screen.selectedRequest.entry, 2);
			item.screen.pendingRequestRemoval = item.screen.selectedRequest;
			item.screen.pendingRequestDelete = true;
		} else {
			if (item.entry.act == 2859) {
				try {
					// "actstate" 1 records acceptance, and MessageHttpListener reads it back with
					// optInt to choose its reply text.
					item.entry.data.put("actstate", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			item.screen.sendFriendAction(item.entry.act);
		}
		return true;
	}

	final MessageItemView item;
	final MailDialog screen;
}
