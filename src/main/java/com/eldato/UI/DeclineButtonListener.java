/*
 * Handles a tap on the right button of a request row. A tower invite (act 2859) stores "actstate"
 * 0 and is still sent, so its reply handler sees a decline. Any other act drops the message
 * locally and flags the row for deletion.
 */
package com.eldato.UI;

import org.json.JSONException;

import com.eldato.XianMo_OL.MessageManager2;

class DeclineButtonListener implements ClickListener {

	DeclineButtonListener(MessageItemView messageitemview1,
			MailDialog maildialog) {
		item = messageitemview1;
		screen = maildialog;
	}

	@Override
	public boolean onClick(Widget g) {
		item.screen.selectedRequest = item.self;
		// Only the tower invite goes to the dialog's send path. Declining 2202, 2204 or 1711
		// touches local state only.
		if (item.entry.act == 2859) {
			try {
				item.entry.data.put("actstate", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			item.screen.sendFriendAction(item.entry.act);
		} else {
			MessageManager2.getInstance().removeMessage(
					item.entry, 2);
			item.screen.pendingRequestRemoval = item.self;
			item.screen.pendingRequestDelete = true;
		}
		return true;
	}

	final MessageItemView item;
	final MailDialog screen;
}
