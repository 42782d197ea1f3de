/*
 * When this callback runs, it removes the pending invite message from the message manager and
 * refreshes the mail request list if menu 51 is open. It then closes the invite dialog and clears
 * the shared InvitePanel invite state. The log line reads the invite message, so it must run
 * before that field is set to null.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.MessageManager2;

final class InviteCallback implements ActionCallback {

	@Override
	public void onCallback(int action, String param) {
		MessageManager2.getInstance().removeMessage(InvitePanel.inviteMessage, 2);
		if (PowerPanel.currentMenu == 51) {
			MailDialog.refreshRequestList();
		}
		DebugLog.verbose(InvitePanel.TAG,"邀请请求无效了！" + InvitePanel.inviteMessage.toString());
		// 停止处理该邀请
		DialogManager.getInstance().removeDialog(InvitePanel.inviteDialog);
		InvitePanel.inviteDialog = null;
		InvitePanel.inviteMessage = null;
	}

}
