/*
 * Dispatches chat-server events by code to the TipPanel it was built with. Code 0 sends a login
 * packet with the account name. Codes 351 and 352 carry JSON chat lines, plain and templated.
 * Codes 401, 402, 501, 502 and 504 update FriendManager entries for friend added, removed, online,
 * offline and level up. Code 353 feeds the city scroll text, and 801 reports a sparring loss,
 * either as a chat line with a report link or as a notice whose watch button opens a battle view.
 * Any other code is ignored.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.RankEntry;
import com.eldato.XianMo_OL.ResultListener;
import com.eldato.engine.GameUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChatPacketHandler implements ResultListener {
	 /**
	  * The panel receives every chat line and supplies the owner and partner ids, the block check
	  * and the network listener used below.
	  */
	 final TipPanel panel;
	  ChatPacketHandler(final TipPanel panel) {
	    this.panel = panel;
	  }

	  @Override
	  public void onEvent(int code, String data, boolean s2c, long timeCost) {
	    if (code == 352) {
	      // templated system message: content[0] is the template id, the rest fill "(n)" placeholders
	      try {
	        // Any exception in this branch, including malformed JSON, is logged and the message
	        // is dropped.
	        JSONObject result = new JSONObject(data);

	        // org.json's optInt and optString return 0 and an empty string for missing keys, so
	        // absent fields do not throw here.
	        int channel = result.optInt("channel");
	        String sendName = result.optString("pname");
	        int sendId = result.optInt("pid");
	        int vip = result.optInt("vip");
	        int jjcking = result.optInt("jjcking");
	        JSONArray jsonArray = result.optJSONArray("content");
	        if (jsonArray == null) {
	          return;
	        }
	        int templateid = jsonArray.optInt(0);
	        boolean noticeTemplate = false;
	        // Templates are found by a linear search that parses column 0 of each row as an int
	        // and compares it with the id. The first match wins and the break at its end stops the
	        // search; a null table or no match drops the message.
	        if (null != TipPanel.chatTable) {
	          for (int i = 0; i < TipPanel.chatTable.length; ++i) {
	            String tempid = TipPanel.chatTable[i][0];
	            int tempid2 = GameUtil.toInt(tempid);
	            if (tempid2 == templateid) {
	              String notice = TipPanel.chatTable[i][1];
	              noticeTemplate = true;
	              // Placeholders are numbered from 1 like the array indices, so content [7, "X",
	              // "3"] turns "(1) reached (2)" into "X reached 3".
	              for (int j = 1; j < jsonArray.length(); ++j) {
	                notice = GameUtil.replace(notice, "(" + j + ")", jsonArray
	                    .optString(j));
	              }
	              // Channel 5 goes to the city scroll text and also, when column 2 of the row
	              // gives a positive group, into the chat group at index group - 1.
	              if (channel == 5) {
	                if (null != CityScene.getInstance()) {
	                  CityScene.getInstance().addScrollInfo(notice);
	                }
	                int group = GameUtil
	                    .toInt(TipPanel.chatTable[i][2]);
	                // For group 3, the message is added only when isBlockedName returns false for
	                // the sender.
	                if (group == 3) {

	                  if (!panel.isBlockedName(sendName) && group > 0) {
	                    // replaceAll takes a regular expression, but "<0xff" holds no special
	                    // characters, so every literal occurrence becomes "<c=".
	                    String strFull = notice.replaceAll("<0xff", "<c=");
	                    panel.addChatMessage(group - 1, null, 0, 0, null,
	                        0, 0, strFull, sendName, sendId, 
	                        null, 0, 0, vip, jjcking);
	                  }

	                } else if (group > 0) {
	                  String strFull = notice.replaceAll("<0xff", "<c=");
	                  panel.addChatMessage(group - 1, null, 0, 0, null,
	                      0, 0, strFull, sendName, sendId, 
	                      null, 0, 0, vip, jjcking);
	                }

	              } else if (channel == 1) {

	                // On channel 1 the table's group also picks where the line goes; a group of 0
	                // or less falls back to the channel number itself.
	                int group = GameUtil
	                    .toInt(TipPanel.chatTable[i][2]);
	                if (group > 0) {
	                  if (group == 3) {
	                    // only shown when the sender is a member of the player's guild
	                    if (GameData.getInstance()
	                        .isRoleLoaded()) {
	                      if (GameData
	                          .getInstance()
	                          .teamRoles[GameData.selfIndex].faction != null) {
	                        RankEntry[] bentry = GameData
	                            .getInstance()
	                            .teamRoles[GameData.selfIndex].faction.members;
	                        // The search stops at the first member whose playerId matches. No
	                        // match, no loaded role or no faction means the line is dropped, and
	                        // these calls pass vip but no jjcking.
	                        for (int entryIndex = 0; bentry != null
	                            && entryIndex < bentry.length; ++entryIndex) {
	                          if (null != bentry[entryIndex]
	                              && bentry[entryIndex].playerId == sendId) {
	                            panel.addChatMessage(
	                                group - 1, null, 0, 0,
	                                null, 0, 0, notice,
	                                sendName, sendId, null,
	                                0, 0, vip);
	                            break;
	                          }
	                        }
	                      }
	                    }
	                  } else {
	                    panel.addChatMessage(group - 1, null, 0,
	                        0, null, 0, 0, notice, sendName,
	                        sendId, null, 0, 0, vip);
	                  }
	                } else {
	                  DebugLog.verbose("ChatRoomView ==",
	                      " =================4");
	                  panel.addChatMessage(channel, null, 0, 0,
	                      null, 0, 0, notice, sendName, sendId,
	                      null, 0, 0, vip, jjcking);
	                }

	              } else if (templateid == 26) {
	                // Template 26 on any other channel is shown only when the sender is not the
	                // player's own role; all other templates there are added unconditionally.
	                if (sendId != GameData.getInstance()
	                    .teamRoles[GameData.selfIndex].getId()) {
	                  panel.addChatMessage(channel, null, 0,
	                      0, null, 0, 0, notice, sendName,
	                      sendId, null, 0, vip, 0, jjcking);
	                }
	              } else {
	                panel.addChatMessage(channel, null, 0,
	                    0, null, 0, 0, notice, sendName,
	                    sendId, null, 0, vip, 0, jjcking);
	              }
	              break;
	            }
	          }
	        }
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	    } else if (code == 351) {
	      try {

	        JSONObject result = new JSONObject(data);

	        int channel = result.optInt("channel");
	        String sendName = result.optString("sname");
	        int sendId = result.optInt("sid");
	        int sex = result.optInt("ssex");
	        String content = result.optString("content");
	        String pName = result.optString("pname");
	        int pId = result.optInt("pid");
	        String voice = result.optString("voice");
	        int voiceSecond = result.optInt("voicesecond");
	        int vip = result.optInt("v");
	        int jjcking = result.optInt("jjcking");
	        // A voice length of 0, including a missing key, is raised to 1 second before the line
	        // is added.
	        if (voiceSecond == 0) {
	          voiceSecond = 1;
	        }
	        // Plain lines keep the sender's name, id and sex in their own arguments, apart from
	        // the pname and pid fields passed further along.
	        panel.addChatMessage(channel, sendName, sendId, sex, null, 0, 0,
	            content, pName, pId, voice, voiceSecond, vip, 0, jjcking);
	        // Channel 3 lines also play GameData.countdownSound.
	        if (channel == 3) {
	          App.getInstance().playSound(GameData.countdownSound, 100, 1);
	        }
	      } catch (JSONException e) {
	        e.printStackTrace();
	      }

	    } else if (code == 0) {
	      // connected: log in to the chat server
	      ByteArrayOutputStream bos = new ByteArrayOutputStream();
	      // The packet body is the command number 2201 as a short, followed by the account in
	      // writeUTF form (a two-byte length, then modified UTF-8). A null account is sent as an
	      // empty string.
	      DataOutputStream dos = new DataOutputStream(bos);
	      try {
	        dos.writeShort(2201);
	        dos.writeUTF((GameData.account != null) ? GameData.account : "");
	        NetRequest.send(
	            2201, bos.toByteArray(), panel.netListener);
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	    } else if (code == 401) {
	      // The first comma-separated field is the role id and the second the name. A known friend
	      // is marked online before the notice goes to chat group 4 and a message box.
	      String[] array = GameUtil.splitByDelimiter(data, ",");
	      if (array != null) {
	        int roleID = GameUtil.toInt(array[0]);
	        FriendManager f = FriendManager.getFriend(roleID);
	        if (f != null) {
	          f.setOnline(true);
	        }
	        String rolename = array[1];
	        GameUtil.toInt(array[2]);
	        panel.addChatMessage(4, null, 0, 0, null, 0, 0, rolename + "加你为好友",
	            rolename, roleID, null, 0, 0, 0, 0);
	        MessageBox.show("提示", rolename + "加你为好友", null);
	      }
	    } else if (code == 402) {
	      // Same layout as 401, with the third field passed on as the level; the friend is marked
	      // offline and a removal notice is shown.
	      String[] array = GameUtil.splitByDelimiter(data, ",");
	      if (array != null) {
	        int roleID = GameUtil.toInt(array[0]);
	        FriendManager f = FriendManager.getFriend(roleID);
	        if (f != null) {
	          f.setOnline(false);
	        }
	        String rolename = array[1];
	        int rolelevel = GameUtil.toInt(array[2]);
	        panel.addChatMessage(4, null, 0, rolelevel, null, 0, 0, rolename
	            + "和你解除好友了", rolename, roleID, null, 0, 0, 0, 0);
	        MessageBox.show("提示", rolename + "和你解除好友了", null);
	      }
	    } else if (code == 501) {
	      // The whole data string is the role id, and setOnline runs before refreshList.
	      int roleID = GameUtil.toInt(data);
	      FriendManager.setOnline(roleID, true);
	      FriendManager.refreshList(roleID);
	    } else if (code == 502) {
	      int roleID = GameUtil.toInt(data);
	      FriendManager.setOnline(GameUtil.toInt(data),
	          false);
	      FriendManager.refreshList(roleID);
	    } else if (code == 504) {
	      String[] array = GameUtil.splitByDelimiter(data, ",");
	      // At least the id and level are required, and the level-up box appears only for a role
	      // FriendManager already knows.
	      if (array != null && array.length >= 2) {
	        int roleID = GameUtil.toInt(array[0]);
	        int level = GameUtil.toInt(array[1]);
	        FriendManager f = FriendManager.getFriend(roleID);
	        if (f != null) {
	          f.setLevel(level);
	          MessageBox.show("提示", "你的好友" + f.getName() + "升到" + level + "级了",
	              null);
	        }
	      }
	    } else if (code == 353) {
	      // The raw data text goes straight to the city ticker when a scene exists.
	      if (null != CityScene.getInstance()) {
	        CityScene.getInstance().addScrollInfo(data);
	      }
	    } else if (code == 801) {
	      // sparring result: the winner shows off the battle report
	      try {
	        // Element 0 of data is passed as the sender id, element 1 as the name, and the last
	        // element as the report or room id; fewer than three elements are ignored in both
	        // branches.
	        JSONArray jsonArray = new JSONArray(data);
	        DebugLog.verbose("ChatRoomView", "jsonArray ==>" + jsonArray);
	        // When s2c is set, the line goes to chat group 3 with a random scrollTexts phrase and
	        // a link tag built from the last element.
	        if (s2c) {
	          if (jsonArray != null && jsonArray.length() > 2) {
	            int index = CommonUtil.randomInt(0, GameData.scrollTexts.length - 1);
	            String str = jsonArray.optString(1) + "在切磋中战胜了你！"
	                + GameData.scrollTexts[index] + "<a=[9,"
	                + jsonArray.optString(jsonArray.length() - 1)
	                + "]>" + "观看战报" + "</>";
	            panel.addChatMessage(3, null,
	                GameUtil.toInt(jsonArray.optString(0)),
	                0, null, 0, 0, str, jsonArray.optString(1), jsonArray
	                    .optInt(0), null, 0, 0, 0, 0);

	          }
	        } else {

	          if (jsonArray != null && jsonArray.length() > 2) {
	            JSONArray jsonCrossArray = jsonArray;
	            int roomId = jsonCrossArray.optInt(jsonCrossArray.length() - 1);
	            // Element 2 picks the target. The owner's id gets a notice whose button uses
	            // WatchRoomCallback and the partner's id one using WatchRoomCallbackAlt, both
	            // carrying roomId; any other id is ignored.
	            if (jsonArray.optInt(2) == panel.ownerId) {
	              int index = CommonUtil.randomInt(0,
	                  GameData.scrollTexts.length - 1);
	              MessageManager2.getInstance().addNoticeFull(
	                  jsonArray.optString(1) + "向你炫耀",
	                  jsonArray.optString(1) + "在切磋中战胜了你！"
	                      + GameData.scrollTexts[index],
	                  0, GameData.getServerTime(), 0, "观看",
	                  new WatchRoomCallback(this, roomId),
	                  MessageManager2.TYPE_PUBLIC);
	            } else if (jsonArray.optInt(2) == panel.partnerId) {
	              int index = CommonUtil.randomInt(0,
	                  GameData.scrollTexts.length - 1);
	              MessageManager2.getInstance().addNoticeFull(
	                  jsonArray.optString(1) + "向你炫耀",
	                  jsonArray.optString(1) + "在切磋中战胜了你！"
	                      + GameData.scrollTexts[index],
	                  0, GameData.getServerTime(), 0, "观看",
	                  new WatchRoomCallbackAlt(this, roomId),
	                  MessageManager2.TYPE_PUBLIC);
	            }
	          }
	        }
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	    }

	  }
}
