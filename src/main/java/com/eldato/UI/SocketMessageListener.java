/*
 * Turns pushed socket events into entries in MessageManager2: blessings (404), friend adds (401),
 * escort help (152), tower invites (901), system notices (104) and mails (852). Events that need
 * an answer become requests whose JSON data carries iconNum, friendId, friendName and the button
 * labels that MessageItemView reads. The rest become plain notices or mail. Any exception, such as
 * malformed JSON or too few fields, is printed and that event is dropped.
 */
package com.eldato.UI;

import org.json.JSONArray;
import org.json.JSONObject;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Escort;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.ResultListener;
import com.eldato.engine.GameUtil;

class SocketMessageListener implements ResultListener {

	SocketMessageListener(MailDialog maildialog) {
		screen = maildialog;
	}

	@Override
	public void onEvent(int act, String strData, boolean isSender, long time) {
		try {
			DebugLog.verboseCall(MailDialog.logTag,
					"SocketListener_MyMessageUI", "联网监听act=" + act + ",time="
							+ time + ",strData=" + strData);
			// 祝福消息
			if (act == 404) {
				// For a blessing, strData is the sender's friend id alone.
				int friendid = GameUtil.parseInt(strData);
				// A sender outside the local friend list is named by its id.
				FriendManager blessFriend = FriendManager.findById(friendid);
				String blessName = blessFriend != null ? blessFriend.getName() : "" + friendid;
				// 判断是否已祝福过该好友
				if (GameUtil.contains(GameData.getInstance().blessedFriends,
						friendid)) {
					MessageManager2.getInstance().addNoticeSimple(
							"祝福",
							"" + "好友“" + "<0xff9afc00>"
									+ blessName + "</>”"
									+ "回祝福了您！" + "铜钱" + "+"
									+ FlowerPhotoScreen.blessedMoney, 0,
							time, MessageManager2.TYPE_PUBLIC);
				} else {
					if (GameData.getInstance().getRemainingBlessings() > 0) {
						JSONObject data = new JSONObject();
						data.put("iconNum", 43);
						data.put("friendId", friendid);
						data.put("friendName", blessName);
						data.put("leftBtn", "回赠");
						// The empty label means the blessing request shows no decline button.
						data.put("rightBtn", "");
						MessageManager2.getInstance().addRequest(2204,
								data);
					} else {
						MessageManager2.getInstance().addNoticeSimple("祝福",
								"" + "好友“" + "<0xff9afc00>"
										+ blessName
										+ "</>”" + "祝福了你！", 0, time,
								MessageManager2.TYPE_PUBLIC);
					}
				}

				// When isSender is set, coins are added and onBlessed runs, whichever notice
				// branch ran above.
				if (isSender) {
					GameData
							.getInstance().addMoney(act, 2,
									FlowerPhotoScreen.blessedMoney);

					FlowerPhotoScreen.onBlessed(friendid, true, 2,
							act);
				}
			}
			// 加好友
			else if (act == 401) {
				int fid; // 好友id
				String fname; // 好友名称
				// The data must have at least three comma-separated fields, with id first and name
				// second. Fewer fields make the index access throw, and the catch drops the event.
				String[] fstr = GameUtil.split(strData, ",");
				if (fstr != null) {
					fid = GameUtil.parseInt(fstr[0]);
					fname = fstr[1];
					GameUtil.parseInt(fstr[2]);
					FriendManager fm = FriendManager.findById(fid);
					// 已在好友列表中
					if (fm != null) {
						fm.setMutual(true);

						MessageManager2.getInstance().addNoticeSimple("好友",
								"" + "“" + "<0xff9afc00>" + fname + "</>"
										+ "”" + "加你为好友了！", 0, time,
								MessageManager2.TYPE_PUBLIC);
					} else {
						JSONObject data = new JSONObject();
						data.put("iconNum", 43);
						data.put("friendId", fid);
						data.put("friendName", fname);
						data.put("leftBtn", "加好友");
						data.put("rightBtn", "无视");
						MessageManager2.getInstance().addRequest(2202,
								data);
					}
				}

			}
			// 协助护送监听 联网
			else if (act == 152) {
				int fid = 0;
				int bxid = 0;
				Escort hj = null;
				// The format is "friendId[,escortId]". Without a parse result, fid and bxid stay
				// 0, and an escort is built only for a positive id.
				int[] ls = GameUtil.splitInts(strData, ",");
				if (ls != null) {
					fid = ls[0]; // 好友id
					if (ls.length > 1) {
						bxid = ls[1];// 保镖id
					}
				}
				// 查找好友
				FriendManager fl = FriendManager.findById(fid);

				if (bxid > 0) {
					hj = new Escort(bxid, 0, 0);
				}

				// A request and tip are created only when the sender is in the local friend list.
				// Otherwise the event is dropped.
				if (fl != null) {
					JSONObject data = new JSONObject();

					data.put("iconNum", 25);
					data.put("friendId", fid);
					data.put("friendName", fl.getName());

					if (hj != null) {
						data.put("escortName", hj.getName());
					}
					data.put("leftBtn", "接受");
					data.put("rightBtn", "拒绝");

					if (hj != null) {
						MessageBox.showTip("提示", ""
								+ fl.getName() + "向您发送协助护送" + hj.getName()
								+ "的请求了！", null);
					} else {
						MessageBox.showTip("提示", ""
								+ fl.getName() + "向您发送协助护花请求了！", null);
					}
					MessageManager2.getInstance().addRequest(1711,
							data);
				}
			}
			// 众生塔邀请
			else if (act == 901) {

				int fid = GameUtil.parseInt(strData);
				// 查找好友
				FriendManager fl = FriendManager.findById(fid);

				// As with escort help, an invite from someone not in the friend list is dropped.
				if (fl != null) {
					JSONObject data = new JSONObject();
					data.put("iconNum", 74);
					data.put("friendId", fid);
					data.put("friendName", fl.getName());

					data.put("leftBtn", "接受");
					data.put("rightBtn", "拒绝");
					MessageBox.showTip("提示", fl.getName() + "邀请你一同闯荡终生塔！",
							null);
					NpcTaskMenu.setInviteMessage(MessageManager2.getInstance()
							.addRequest(2859, data));
				}
			}
			// 系统通知
			else if (act == 104) {
				DebugLog.verboseCall(MailDialog.logTag,
						"SocketListener_MyMessageUI", "获得系统通知=" + strData);

				// The format is [title, content, optional link JSON string].
				JSONArray ja = new JSONArray(strData);
				String title = ja.optString(0);
				String content = ja.optString(1);
				if (ja.length() > 2) {
					String link = ja.optString(2);
					JSONObject li = new JSONObject(link);
					int tid = li.optInt("tid");
					int fid = li.optInt("fid");
					String url = li.optString("url");

					// A link with tid 0, fid 0 and an empty url is shown as a plain notice. Any
					// other link becomes a linked notice with icon 62, stamped with server time
					// instead of the event time.
					if (tid == 0 && fid == 0
							&& (url == null || "".equals(url))) {
						MessageManager2.getInstance().addNoticeSimple(title,
								content, 0, time, MessageManager2.TYPE_PUBLIC);

					} else {
						MessageManager2.getInstance().addNoticeWithLink(
								title, content, 62, GameData.getServerTime(), link,
								MessageManager2.TYPE_PUBLIC);
					}
				} else {
					MessageManager2.getInstance().addNoticeSimple(title,
							content, 0, time, MessageManager2.TYPE_PUBLIC);
				}

			}
			// 推送邮件消息
			else if (act == 852) {
				JSONObject obj = new JSONObject(strData);
				int id;
				String title;
				String content;
				if (obj != null) {
					id = obj.optInt("id");
					title = obj.optString("title");
					content = obj.optString("content");

					// The mail is stored with the event time, using id, title and content from the
					// pushed object. Missing keys become 0 or empty strings through optInt and
					// optString.
					MessageManager2.getInstance().addMail(id, title, content,
							time, false, false, true);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final MailDialog screen;
}
