/*
 * Draws one page of chat messages held by the owning TipPanel and turns touches on them into
 * actions. Each message is a JSONObject, and drawing, hit-testing and height measurement all lay
 * it out the same way: measure the name width, wrap the content to the list width minus 10 minus
 * that name width, then stack the wrapped lines with a row height of font height plus
 * owner.lineGap. Touch down or move highlights the message under the finger. Touch up, when the
 * photo list holds fewer than 10 items, handles a tap on a voice or link segment, or picks a chat
 * target for the ticket panel. Results are written back into owner fields such as the voice state,
 * chatTargetId and mode.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DownloadManager;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.ImageLoader;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

class ChatListView extends Widget {

	/**
	 * Every method indexes both owner.messageLists and owner.photoLists with this value, so it
	 * must be a valid index into both arrays.
	 */
	private int pageIndex;				// 页面索引
	/**
	 * Set by a down or move touch that lands on a message, cleared on up; onDraw paints a
	 * highlight behind this message.
	 */
	private int selectedIndex = -1;		// 选中的聊天索引
	int touchIndex = -1;
	
	/**
	 * Supplies the message vectors, paints and layout helpers, and receives the voice and
	 * chat-target state set by taps.
	 */
	final TipPanel owner;

	public ChatListView(TipPanel owner, Context context) {
		super(context);
		this.owner = owner;
	}
	
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * my counts the wrapped lines of the messages already laid out, so a message's top is getY() +
	 * my * wh; with wh 20 and the first two messages wrapping to 2 and 1 lines, the third starts
	 * at getY() + 60.
	 */
	@Override
	public void onDraw(GL10 gl) {
		Vector v = owner.messageLists[pageIndex];					// 获取聊天记录列表
		owner.paint.setTextSize(TipPanel.TEXT_SIZE);	// 设置字体大小

		ButtonListener photoList = owner.photoLists[pageIndex];
		int wh = GameUtil.getFontHeight(owner.paint) + owner.lineGap;
		int my = 0;
		for (int i = 0; v != null && i < v.size(); i++) {
			JSONObject o = (JSONObject) v.elementAt(i);
			if (o == null) {
				continue;
			}
			String content = o.optString("content");	// 聊天内容
			String name = o.optString("sname");	// 发送者名称
			int channel = o.optInt("channel");	// 频道
			int jjcking = o.optInt("jjcking");
			int nw = TipPanel.measureNameWidth(owner, pageIndex, o, owner.paint);	// 名称宽度
			// The wrap width here must match the width passed to drawText below, so that nl equals
			// the number of rows actually drawn.
			Vector vs = owner.wrapText(content, photoList.getWidth() - 10 - nw, owner.paint);
			int nl = vs.size();

			int by = getY() + my * wh;

			// Translucent black band (alpha 0x5F) starting 3 pixels above the message and spanning
			// its nl rows.
			if(selectedIndex != -1 && selectedIndex == i){
				Graphics.get(gl).fillRect(gl, getX(), by - 3, getWidth(), nl*(GameUtil.getFontHeight(owner.paint) + owner.lineGap),  0x5F000000, true);
			}
			
			// 只绘制列表可见范围内的消息
			if (by < photoList.getY() + photoList.getContentHeight()
					&& by + nl * wh > photoList.getY()) {
				// Messages outside the list's content area are not drawn, but they still advance
				// my below, so the positions of later messages do not depend on what is visible.
				owner.drawName(gl, channel - 1, o, getX() + 0, by, owner.paint);
				
				// 绘制聊天内容
				int cr = 0xFFFFFFFF;
				// An empty sender name takes precedence over jjcking, so a nameless message with
				// jjcking 1 is still yellow; otherwise jjcking 1 gives 0xFFFF00EC and everything
				// else stays white.
				if (name == null || name.equals("")) {
					// 系统信息
					cr = 0xFFFFFF00;
				}
				else if (jjcking == 1) {
					cr = 0xFFFF00EC;
				}
				owner.drawText(gl, content, cr, getX() + 0 + nw, by,
						photoList.getWidth() - 10 - nw, true, true, 0, owner.paint);
			}
			// Null entries skip this step and take no rows; every other message advances my by its
			// line count, visible or not.
			my += nl;
		}
	}

	/**
	 * measurePaint is set to the same TEXT_SIZE as the drawing paint, so line counts here match
	 * those in onDraw. The method returns true only when an up touch is consumed; down and move
	 * always fall through to false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		ButtonListener photoList = owner.photoLists[pageIndex];
		Vector v = owner.messageLists[pageIndex];
		owner.measurePaint.setTextSize(TipPanel.TEXT_SIZE);
		
		// The highlight is cleared before the up tap is handled, so it disappears on release
		// whether or not the tap hits anything.
		if(evt.getAction() == MotionEvent.ACTION_UP){
			selectedIndex = -1;
		}
		
		// iCount sums the lines of earlier messages, so message i occupies rows getY() + wh *
		// iCount for nl rows. The first message whose band contains the touch is selected. A touch
		// that hits nothing leaves the previous selectedIndex unchanged.
		if(evt.getAction() == MotionEvent.ACTION_DOWN || evt.getAction() == MotionEvent.ACTION_MOVE){
			int iCount = 0;
			int wh = GameUtil.getFontHeight(owner.measurePaint) + owner.lineGap;
			for (int i = 0; v != null && i < v.size(); i++) {
				JSONObject o = (JSONObject) v.elementAt(i);
				if (o == null) {
					continue;
				}
				String content = o.optString("content");	// 聊天内容
				int nw = TipPanel.measureNameWidth(owner, pageIndex, o, owner.measurePaint);	// 名称宽度
				Vector vs = owner
						.wrapText(content, photoList.getWidth() - 10 - nw, owner.measurePaint);
				int nl = vs.size();

				if (GameUtil.inRect((int) evt.getX(), (int) evt.getY(), 0, 0,
						photoList.getX(), photoList.getY(), photoList.getWidth(),
						photoList.getContentHeight())) {
					if (GameUtil.inRect((int) evt.getX(), (int) evt.getY(), 0,
							0, photoList.getX(), getY() + wh * iCount, photoList
									.getWidth(), wh * nl)) {
						selectedIndex = i;
						break;
					}
				} 
				iCount += nl;
			}
		}
		else if(evt.getAction() == MotionEvent.ACTION_UP){
			// With 10 or more list items, up touches do nothing beyond clearing the highlight and
			// return false.
			if(photoList.getItemCount() < 10){
				int iCount = 0;
				int wh = GameUtil.getFontHeight(owner.measurePaint) + owner.lineGap;
				for (int i = 0; v != null && i < v.size(); i++) {
					JSONObject o = (JSONObject) v.elementAt(i);
					if (o == null) {
						continue;
					}
					String name = o.optString("sname");	// 发送者名称
					int  sid = o.optInt("sid");			// 发送者id
					int ssex = o.optInt("ssex");			// 发送者性别
					String rname = o.optString("rname");	// 接收者名称
					int rid = o.optInt("rid");				// 接收者id
					int rsex = o.optInt("rsex");			// 接收者性别
					String content = o.optString("content");// 聊天内容
					// Channel is shifted to zero-based here, so the check channel == 2 below
					// matches a raw channel value of 3.
					int channel = o.optInt("channel") - 1; // 频道
					int pid = o.optInt("pid");
					int rvip = o.optInt("rvip");			// 接收者VIP
					int svip = o.optInt("svip");			// 发送者VIP
					String pname = o.optString("pname");
					int nw = TipPanel.measureNameWidth(owner, pageIndex, o, owner.measurePaint);	// 名称宽度
					
					int x0 = getX() + nw;
					int y0 = getY() + wh * iCount;
					
					// True when the tap lies in the name column left of the content.
					boolean isSendName = evt.getX() < getX() + nw;		// 是否点击名称
					Vector vs = owner.wrapText(content, photoList.getWidth() - 10 - nw,
							owner.measurePaint);
					int nl = vs.size();
					// A message that is not under the tap adds its line count to iCount and is
					// skipped, which keeps y0 correct for later messages.
					if (GameUtil.inRect((int) evt.getX(), (int) evt.getY(), 0,
							0, photoList.getX(), photoList.getY(), photoList.getWidth(),
							photoList.getContentHeight())) {
						if (GameUtil.inRect((int) evt.getX(), (int) evt.getY(), 0,
								0, getX(), y0, getWidth(), wh * nl)) {
						} else {
							iCount += nl;

							continue;
						}
					} else {
						iCount += nl;

						continue;
					}
					
					// Each wrapped line is a Vector of ChatSegment. nx accumulates segment widths,
					// so with name width 40 at getX() 0 and segments 30 and 50 wide, the second
					// spans x 70 to 120 on row y0 + j * wh. Only kinds 2 and 3 respond to taps.
					for (int j = 0; vs != null && j < vs.size(); j++) {
						Vector vs1 = (Vector) vs.elementAt(j);
						
						int nx = 0;
						
						for (int k = 0; vs1 != null && k < vs1.size(); k++) {
							ChatSegment segment = (ChatSegment) vs1.elementAt(k);

							int sw = segment.measureWidth(owner.measurePaint);
							if (segment.kind == 2
									|| segment.kind == 3) {
								if (GameUtil.inRect((int) evt.getX(), (int) evt
										.getY(), 0, 0, x0 + nx, y0 + j
										* wh, sw, wh)) {
									// 语音操作
									if (segment.kind == 2) {
										// Voice taps are ignored while a clip is playing. If the
										// clip decodes, it plays at once, and the button switches
										// to the stop icon until VoicePlaybackListener.onFinished
										// restores it.
										if (!owner.voiceBusy) {
											short[] voice = TipPanel
													.decodeVoice(segment.extra);
											if (voice != null) {
												owner.voiceSpeaker = name;
												owner.voiceChannel.setListener(new VoicePlaybackListener(this));
												owner.voiceChannel.play(voice);
												owner.voiceButton.setText("\u505c\u6b62");
												owner.voiceButton.setIcon(ImageLoader.load("/ui/btnicon_stop.png", 2));
												owner.voiceButton
														.setEnabled(true);
												return true;
											}
											// Data that cannot be decoded yet is fetched unless
											// extra starts with "L" or a request is already
											// pending. The download address is built from the
											// server address, the sender id and extra, and
											// voiceRequesting blocks a second request. The result
											// goes to owner.actionCallback while the loading
											// indicator is shown.
											if (!segment.extra.startsWith("L")
													&& !owner.voiceRequesting) {
												// 下载语音
												owner.voiceRequesting = true;
												owner.voiceSpeaker = name;
												DownloadManager downloadMan = new DownloadManager();
												String uri = "http://" + GameData.serverAddress
														+ "cache/voice/" + sid + "/"
														+ segment.extra + ".dat";
												downloadMan.download(2,
														segment.extra, uri,
														owner.actionCallback);
												App.getInstance().getLoadingIndicator().show();
											}
										}
									}
									else if (segment.kind == 3) {
										// Link taps are refused while the scene's Ticket flag is
										// set. widths[0] selects the link type and widths[1]
										// carries its argument.
										if (CityScene.getInstance().Ticket) {
											MessageBox.showMessage(
													"\u63d0\u793a", "BOSS\u5730\u56fe\u4e2d\u4e0d\u80fd\u8fdb\u884c\u6b64\u64cd\u4f5c\uff01",
													null);
											return true;
										}
										if (segment.widths != null
												&& segment.widths.length > 0) {
											// Type 1 opens a battle report at index widths[1];
											// type 2 opens UI 52 with widths[1].
											if (segment.widths[0] == 1) {
												int index = segment.widths[1];
												ArenaScreen.getInstance(getContext()).openBattleReport(
														index);
												ArenaScreen.getInstance().show(31);
												CityScene.getInstance().state = 19;
											} else if (segment.widths[0] == 2) {
												CityScene.getInstance().openUI(
														52,
														31,
														segment.widths[1]);
											} else if (segment.widths[0] == 4) {
												
												// 加入队伍前检查是否已在队伍中及目标队伍的状态
												int result = -1;
												// The scan covers the player's own faction team
												// list. inTeam becomes true if the player leads or
												// is the member of any team. For the team led by
												// widths[1], result becomes 1 or 2 when it has 2 or
												// more members, 4 when the player's level is too low
												// (its message is shown here), and otherwise 0.
												// Result 0 does not stop the scan. result stays -1
												// when no team matches or EquipPanel has no
												// instance.
												boolean inTeam = false;
												if (EquipPanel.getInstance() != null) {
													for (int teamIndex = 0; GameData
															.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles != null
															&& teamIndex < GameData
																	.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles.length; teamIndex++) {
														if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[teamIndex] == null) {
															continue;
														}
														if (GameData.getInstance().teamRoles[GameData.selfIndex]
																.getId() == GameData
																.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[teamIndex].leaderId
																|| GameData.getInstance().teamRoles[GameData.selfIndex]
																		.getId() == GameData
																		.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[teamIndex].memberId) {
															inTeam = true;
															break;
														} else if (GameData
																.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[teamIndex].leaderId == segment.widths[1]) {
															result =0;
															
															if(GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[teamIndex].memberCount() >= 2){
																if(GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[teamIndex].memberId == GameData.getInstance().teamRoles[GameData.selfIndex].getId()){
																	result = 1;
																}
																else{
																	result = 2;
																}
																break;
															}
															else if(GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() < GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[teamIndex].level){
																result = 4;
																MessageBox.showMessage("\u5e2e\u6d3e\u7ec4\u961f\u6218", "\u4e3b\u89d2\u7b49\u7ea7\u5c1a\u4e0d\u6ee1\u8db3\u53c2\u52a0\u5e2e\u6d3e\u7ec4\u961f\u6218\u7684\u6761\u4ef6", null);
																break;
															}
														}
													}
												}
												if(inTeam){
													MessageBox.showMessage(
															"\u804a\u5929\u5ba4",
															"\u65e0\u6cd5\u52a0\u5165\u961f\u4f0d\uff0c\u8bf7\u5148\u79bb\u5f00\u6240\u5728\u7684\u961f\u4f0d",
															null);
												}
												else {
													// Only result 0 opens the team panel for the target
													// team; result 4 has already shown its own message
													// and shows nothing more here.
													if(result == 0){
														EquipPanel panel = EquipPanel.getInstance();
														panel.setTeamId(segment.widths[1]);
														EquipPanel.getInstance().show(31);
														CityScene.getInstance().state = 53;
													}
													else if(result == -1){
														MessageBox.showMessage(
																"\u804a\u5929\u5ba4",
																"\u65e0\u6cd5\u52a0\u5165\u961f\u4f0d\uff0c\u961f\u4f0d\u4e0d\u5b58\u5728\u6216\u5df2\u89e3\u6563", null);
													}
													else if(result == 1){
														MessageBox.showMessage(
																"\u804a\u5929\u5ba4",
																"\u65e0\u6cd5\u52a0\u5165\u961f\u4f0d\uff0c\u5df2\u7ecf\u5728\u961f\u4f0d\u4e2d", null);
													}
													else if(result == 2){
														MessageBox.showMessage(
																"\u804a\u5929\u5ba4",
																"\u65e0\u6cd5\u52a0\u5165\u961f\u4f0d\uff0c\u961f\u4f0d\u4eba\u6570\u5df2\u6ee1", null);
													}
												}
											} else if (segment.widths[0] == 3) {
												// Type 3 opens a photo view from widths[1] and
												// widths[2]; types 5, 6 and 7 each call checkAccess
												// with a different first argument.
												FlowerPhotoScreen.showPhotoView(getContext(), segment.widths[1], segment.widths[2]);
												
												FlowerPhotoScreen.getInstance().show(31);
												CityScene.getInstance().state = 43;
											} else if (segment.widths[0] == 5) {
												CityScene.getInstance().checkAccess(22,
														31);
											} else if (segment.widths[0] == 6 ) {
												CityScene.getInstance().checkAccess(25,
														31);
											} 
											else if(segment.widths[0] == 7){
												CityScene.getInstance().checkAccess(19,
														31);
											}
											else if(segment.widths[0] == 8 ){
												// Types 8 and 9 run the same steps: they are refused
												// while bgShown is set; otherwise a fresh
												// BattleScreen3 replaces owner.subPanel, widths[1]
												// becomes the target index if present, and the owner
												// switches to mode 5.
												if (CityScene.getInstance().bgShown) {
													MessageBox.showMessage("\u63d0\u793a","\u5728\u526f\u672c\u4e2d\uff0c\u4e0d\u80fd\u67e5\u770b\u5207\u78cb\uff01", null);
													return true;
												}
													
												owner.subPanel = null;
												owner.subPanel = new BattleScreen3(owner,true,false);
												owner.subPanel.pendingInit = true; 
												if(segment.widths.length > 1) owner.targetIndex = segment.widths[1];
												owner.subPanelVisible = true;
												owner.mode = 5;
												owner.subPanel.phase = 1;
											}
											else if(segment.widths[0] == 9){
												if (CityScene.getInstance().bgShown) {
													MessageBox.showMessage("\u63d0\u793a","\u5728\u526f\u672c\u4e2d\uff0c\u4e0d\u80fd\u67e5\u770b\u5207\u78cb\uff01", null);
													return true;
												}
												
												owner.subPanel = null;
												owner.subPanel = new BattleScreen3(owner,true,false);
												owner.subPanel.pendingInit = true; 
												if(segment.widths.length > 1) owner.targetIndex = segment.widths[1];
												owner.subPanelVisible = true;
												owner.mode = 5;
												owner.subPanel.phase = 1;
											}
										}
									}
									// Any tap on a kind 2 or 3 segment is consumed, even when no
									// action was taken.
									return true;
								}
							}
							nx += sw;
						}
					}

					// A tap on the content of a message whose pid is 0 or the player's own id only
					// advances iCount, and the loop moves on to the next message.
					if (!isSendName && (pid == 0 || pid == GameData.getInstance().teamRoles[0].getId())) {
						iCount += nl;
					}
					else {
						// In channel 2 the target is the receiver when rid is positive, otherwise
						// the sender. In other channels it is the sender if sid is nonzero and not
						// the player's own id, else pid with sex 0. The ticket panel is disabled
						// only for a FriendManager entry that is not enabled.
						if (channel == 2) {
							if (rid > 0) {
								// 聊天对象
								owner.chatTargetName = rname;
								owner.chatTargetId = rid;
								owner.chatTargetSex = rsex;
								owner.chatTargetVip = rvip;
								if (FriendManager.contains(
										owner.chatTargetId)) {
									if (FriendManager.isEnabled(
											owner.chatTargetId)) {
										owner.ticketPanel
												.setEnabled(true);
									} else {
										owner.ticketPanel
												.setEnabled(false);
									}
								} else {
									owner.ticketPanel
											.setEnabled(true);
								}
								owner.ticketPanel.setVisible(true);
								owner.mode = 3;
								return true;
							} else {
								// 聊天对象
								owner.chatTargetName = name;
								owner.chatTargetId = sid;
								owner.chatTargetSex = ssex;
								owner.chatTargetVip = svip;
								if (FriendManager.contains(
										owner.chatTargetId)) {
									if (FriendManager.isEnabled(
											owner.chatTargetId)) {
										owner.ticketPanel
												.setEnabled(true);
									} else {
										owner.ticketPanel
												.setEnabled(false);
									}
								} else {
									owner.ticketPanel
											.setEnabled(true);
								}
								owner.ticketPanel.setVisible(true);
								owner.mode = 3;
								return true;
							}
						}
						else if (sid != 0 && sid != GameData.getInstance().teamRoles[0].getId()) {
							// 聊天对象
							owner.chatTargetName = name;
							owner.chatTargetId = sid;
							owner.chatTargetSex = ssex;
							owner.chatTargetVip = svip;
							if (FriendManager.contains(owner.chatTargetId)) {
								if (FriendManager.isEnabled(owner.chatTargetId)) {
									owner.ticketPanel.setEnabled(true);
								} else {
									owner.ticketPanel.setEnabled(false);
								}
							} else {
								owner.ticketPanel.setEnabled(true);
							}
							owner.ticketPanel.setVisible(true);
							owner.mode = 3;
							return true;
						}
						else if (pid != 0 && pid != GameData.getInstance().teamRoles[0].getId()) {
							owner.chatTargetName = pname;
							owner.chatTargetId = pid;
							owner.chatTargetSex = 0;
							if (FriendManager.contains(
									owner.chatTargetId)) {
								if (FriendManager.isEnabled(
										owner.chatTargetId)) {
									owner.ticketPanel
											.setEnabled(true);
								} else {
									owner.ticketPanel
											.setEnabled(false);
								}
							} else {
								owner.ticketPanel
										.setEnabled(true);
							}
							owner.ticketPanel.setVisible(true);
							owner.mode = 3;
							return true;
						}
						else {
							// Neither sender nor pid names someone else, so the tap is consumed
							// without choosing a target.
							return true;
						}
						
					}
				} 
			}
		}
		
		// Reached on down and move, on up with 10 or more list items, and on up when no message
		// consumed the tap.
		return false;
	}

	@Override
	public void close() {
	}
	@Override
	public void reset() {
	}
	/**
	 * Uses the list's width, so the highlight drawn in onDraw spans the full list.
	 */
	@Override
	public int getWidth() {
		return owner.photoLists[pageIndex].getWidth();
	}
	/**
	 * Matches the layout in onDraw: messages wrapping to 1, 2 and 1 lines with wh 20 give 80, and
	 * null entries add nothing.
	 */
	@Override
	public int getContentHeight() {
		Vector v = owner.messageLists[pageIndex];
		owner.paint.setTextSize(TipPanel.TEXT_SIZE);
		int my = 0;
		for (int i = 0; v != null && i < v.size(); i++) {
			JSONObject o = (JSONObject) v.elementAt(i);
			if (o == null) {
				continue;
			}
			String content = o.optString("content");	// 聊天内容
			int nw = TipPanel.measureNameWidth(owner, pageIndex, o, owner.paint);	// 名称宽度
			Vector vs = owner.wrapText(content,
					owner.photoLists[pageIndex].getWidth() - 10 - nw,
					owner.paint);
			int nl = vs.size();
			my += nl * (GameUtil.getFontHeight(owner.paint) + owner.lineGap);
		}
		return my;
	}
}
