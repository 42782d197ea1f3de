/*
 * Handles server replies to the request actions sent from the mail dialog. Each branch reads
 * messageView, so it must point at the row that sent the request before the reply arrives. On
 * result 0, each act applies its effect (blessing record and reputation, new friend, escort
 * countdown, tower entry) and then removes the message. Other results may show the server text
 * first, and then remove the message unless CityScene takes the text as a network error. Every
 * path, including the exception path, clears screen.sending.
 */
package com.eldato.UI;

import java.util.Objects;

import org.json.JSONArray;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.FunctionOpener;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.GameUtil;

class MessageHttpListener implements TextListener {

	/**
	 * Row whose request is in flight. Its entry supplies the data and the message to remove.
	 */
	MessageItemView messageView;
	final MailDialog screen;

	MessageHttpListener(MailDialog screen) {
		this.screen = screen;
	}

	@Override
	public void onText(int act, int result, String strData) {
		try {
			DebugLog.verboseCall(MailDialog.logTag,
					"HttpListener_MyMessageUI", "联网监听act="
							+ NetRequest.lastMessages.get(Integer.valueOf(act))
							+ ",result=" + result + ",strData=" + strData);
			// Result 0 is success. An act not listed below leaves the message and its row in
			// place.
			if (result == 0) {
				// 判断是否为祝贺
				if (act == 2204) {
					// Recording the friend id lets SocketMessageListener turn a later blessing
					// from that friend into a return-blessing notice instead of a new request.
					GameData.getInstance().blessedFriends = GameUtil.append(
							GameData.getInstance().blessedFriends, messageView.entry.data
									.optInt("friendId"));
					// 移除消息
					MessageManager2.getInstance().removeMessage(
							messageView.entry, 2);
					screen.pendingRequestRemoval = messageView;
					screen.pendingRequestDelete = true;

					GameData.getInstance().addReputation(act, 1,
							FlowerPhotoScreen.reputation);

					MessageBox.showTip("提示", "祝福成功！声望+"
							+ FlowerPhotoScreen.reputation, null);

					FunctionOpener.trigger(22,
							1, 1, true);
				}
				// 判断是否为加好友
				else if (act == 2202) {
					// The reply body is a JSON array. The tip shows only when addFriend reports
					// success, but the message is removed in both cases.
					FriendManager fm = new FriendManager(new JSONArray(
							strData));
					if (FriendManager.addFriend(fm)) {
						MessageBox.showTip("提示", "好友添加成功",
								null);
					}
					// 移除消息
					MessageManager2.getInstance().removeMessage(
							messageView.entry, 2);
					screen.pendingRequestRemoval = messageView;
					screen.pendingRequestDelete = true;

				}
				// 押镖网络监听
				else if (act == 1711) {

					SkillPanel.countdownShowing = true;

					// requireNonNull throws if no DialogManager exists. The catch then clears
					// sending, but the message stays.
					SkillPanel.countdown = new Countdown(
							Objects.requireNonNull(DialogManager
									.getInstance()), SkillPanel.countdownTime,
							new LoadingCloseCallback(this));

					DialogManager.getInstance().addDialog(SkillPanel.countdown);

					// 移除消息
					MessageManager2.getInstance().removeMessage(
							messageView.entry, 2);
					screen.pendingRequestRemoval = messageView;
					screen.pendingRequestDelete = true;

				}
				// 众生塔邀请的处理结果
				else if (act == 2859) {
					String string = "";
					// The accept and decline listeners store "1" or "0". optInt turns the string
					// into a number, and a missing key yields 0, which reads as declined.
					int re = messageView.entry.data.optInt("actstate");
					if (re == 0) {
						string = "忽略了邀请！";
					} else {
						string = "您接受了邀请，请关注众生塔战况！";
					}

					// 移除消息
					MessageManager2.getInstance().removeMessage(
							messageView.entry, 2);
					screen.pendingRequestRemoval = messageView;
					screen.pendingRequestDelete = true;

					// Only an accepted invite goes on to checkAccess, with the PowerPanel menu
					// reset to 0.
					if (re != 0) {
						CityScene.getInstance().checkAccess(74, 0);
						PowerPanel.currentMenu = 0;
					}

					MessageBox.showTip("提示", string,
							null);
				}
			} else {

				// For result 1, strData carries the server's text. Act 1711 shows it as an alert
				// whose callback also removes the message, and the other known acts show a tip.
				if (result == 1) {
					if (act == 1711) {
						// 弹出文字框
						MessageBox.showAlert("提示", strData,
								new ActionDoneCallback(this));

					} else if (act == 2204
							|| act == 2202
							|| act == 2859) {
						MessageBox.showTip("提示", strData, null);
					}
				}

				// When CityScene handles the text as a network error, the message is kept and the
				// method returns early, so sending is cleared here.
				if (CityScene.getInstance() != null
						&& CityScene.getInstance()
								.handleNetworkError(strData)) {
					screen.sending = false;
					return;
				}
				// 移除消息
				MessageManager2.getInstance().removeMessage(
						messageView.entry, 2);
				screen.pendingRequestRemoval = messageView;
				screen.pendingRequestDelete = true;

			}

			screen.sending = false;
		} catch (Exception e) {

			screen.sending = false;
			e.printStackTrace();
		}

	}
}
