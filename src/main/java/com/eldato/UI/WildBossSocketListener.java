/*
 * Dispatches pushed field-boss messages by action code into static FieldBossView state. Code 751
 * spreads damage over free HP-bar slots and 752 updates the top-five ranking. Code 753 turns a
 * reward message into notices and, when online, into granted resources. Code 754 marks the
 * finishing NPC in the LotteryScreen lists, and 755 appends a joining player's row. Messages for
 * 751, 752 and 755 are dropped when no boss is current or the id differs. Any exception is caught
 * and printed, which skips the rest of that message.
 */
package com.eldato.UI;

import org.json.JSONArray;

import com.eldato.XianMo_OL.ActionLogger;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.ResultListener;
import com.eldato.XianMo_OL.CommonUtil;

/**
 * 联网监听
 */
class WildBossSocketListener implements ResultListener {
	final FieldBossView owner;

	WildBossSocketListener(FieldBossView sfr) {
		this.owner = sfr;
	}

	/**
	 * @param act        ActionCode，用于确定是哪一个请求
	 * @param strData    服务器返回的数据
	 * @param boolean_bl 是否在线
	 * @param serverTime 奖励消息使用的时间
	 */
	@Override
	public void onEvent(int act, String strData, boolean boolean_bl, long serverTime) {
		try {
			DebugLog.verboseCall(FieldBossView.logTag, "SocketListener_WildBoss", "联网监听act=" + act + ",strData=" + strData);
			if (act == 751) {// 野BOSS伤血
				DebugLog.verbose(FieldBossView.logTag, "野BOSS伤血 ==>" + strData);// wildBossHp + "," + hitTimes + "," + bossId
				int perHp = 0;
				int tempHp = 0;
				int per = 1;
				// The payload is comma-separated ints: total damage, then hit count, with the boss
				// id as the last value. With fewer than two values, tempHp stays 0 and per stays
				// 1.
				int intArr[] = CommonUtil.splitToInts(strData, ",");
				if (intArr != null && intArr.length > 1) {
					tempHp = intArr[0];
					per = intArr[1];
				}
				DebugLog.verbose(FieldBossView.logTag, "tempHp ==>" + tempHp);
				DebugLog.verbose(FieldBossView.logTag, "per ==>" + per);

				if (FieldBossView.currentBoss == null || FieldBossView.currentBoss.id != intArr[intArr.length - 1]) {
					return;
				}

				// excessHp is reduced by the full damage before it is split for display.
				FieldBossView.excessHp -= tempHp;
				// Each hit gets a base of tempHp/(per*3). For example, 900 damage over 3 hits
				// gives base 100, and each shown hit is drawn by randomInt between 100 and 400.
				// The shown hits therefore need not add up to the total.
				perHp = tempHp / (per * 3);//3倍误差
				for (int i = 0; i < per; i++) {
					int damage = CommonUtil.randomInt(perHp, perHp * 4);//4倍误差
					// A single hit shows the exact damage instead of a random value.
					if (per <= 1) {
						damage = tempHp;
					}
					if (FieldBossView.bossHpBars != null) {
						int index = 0;
						int endIndex = FieldBossView.bossHpBars.length - 1;
						// The search starts at a random slot and runs to the end, then wraps from
						// 0. It takes the first slot whose value is 0 or below. If every slot is
						// taken, this hit is not shown.
						index = CommonUtil.randomInt(index, endIndex);
						boolean setAward = false;
						int changeIndex = index;
						for (int m = changeIndex; m <= endIndex; m++) {
							if (FieldBossView.bossHpBars[m] != null && FieldBossView.bossHpBars[m].slot <= 0) {
								// Storing the damage in slot marks the bar as taken for later
								// searches, and respawn is then called with its index.
								FieldBossView.bossHpBars[m].slot = damage;
								FieldBossView.bossHpBars[m].respawn(m);
								setAward = true;
								break;
							}
						}
						if (setAward == false) {
							for (int m = 0; m < changeIndex; m++) {
								if (FieldBossView.bossHpBars[m] != null && FieldBossView.bossHpBars[m].slot <= 0) {
									FieldBossView.bossHpBars[m].slot = damage;
									FieldBossView.bossHpBars[m].respawn(m);
									break;
								}
							}
						}
					}
				}
			} else if (act == 752) {// 野BOSS前5位
				// Raw payloads build up in a static buffer, and the whole buffer is written out on
				// each message, so the logged text grows with every push.
				if (FieldBossView.rankLog == null) {
					FieldBossView.rankLog = new StringBuffer();
				}
				FieldBossView.rankLog.append("发送前五名推送信息：" + strData + ",|");
				FieldBossView.rankLog.append("------------------------");
				ActionLogger.logToFileWithPrefix("野BOSS前五名", 0, 0, FieldBossView.rankLog.toString(), false);
				DebugLog.verbose(FieldBossView.logTag, "野BOSS排名前五 ==>" + strData);
				// The array holds the ranked entries, with the boss id as its last element.
				JSONArray array = new JSONArray(strData);
				DebugLog.verbose(FieldBossView.logTag, "array ==>" + array);
				if (array != null) {
					if (FieldBossView.currentBoss != null) {
						if (FieldBossView.currentBoss.id == array.optInt(array.length() - 1)) {
						} else {
							return;
						}
					} else {
						return;
					}
					int len = array.length();
					// All elements but the last are copied. For example, an array of six values
					// gives five ranking strings for the boss named by the sixth.
					String[] wildBossPlayers = new String[len - 1];
					for (int i = 0; i < len - 1; i++) {
						wildBossPlayers[i] = array.optString(i);
					}
					DebugLog.printStrings(wildBossPlayers, "TAG---wildBossPlayers_change ==>");
					owner.updateRankList(wildBossPlayers);//更新排行
				}
			} else if (act == 753) {// 野BOSS奖励
				if (FieldBossView.bossShowBuffer == null) {
					FieldBossView.bossShowBuffer = new StringBuffer();
				}
				FieldBossView.bossShowBuffer.append("野BOSS奖励(" + System.currentTimeMillis() + ")：" + strData + ",|");
				FieldBossView.bossShowBuffer.append("------------------------");
				ActionLogger.logToFileWithPrefix("野BOSS奖励", 0, 0, FieldBossView.bossShowBuffer.toString(), false);
				DebugLog.verbose(FieldBossView.logTag, "野BOSS奖励 ==>" + strData);
				JSONArray array = new JSONArray(strData);
				String[] wildBossAwardArr = null;
				if (array != null) {
					wildBossAwardArr = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						wildBossAwardArr[i] = array.optString(i);
					}
				}
				DebugLog.printStrings(wildBossAwardArr, "WildBoss---wildBossAwardArr ==>");
				DebugLog.verbose(FieldBossView.logTag, "野BOSS奖励 online==>" + boolean_bl);
				// At least seven fields are required: status at 0, rank at 1, three reward amounts
				// at 2 to 4, the boss type name at 5, and at 6 a value compared with
				// LotteryScreen.requiredLevel.
				if (wildBossAwardArr == null || wildBossAwardArr.length <= 6) {
					return;
				}
				String bosstype = wildBossAwardArr[5] + "BOSS战奖励";
				// Statuses 2 and 3 only post a text notice. Status 1 grants and announces rewards;
				// any other status does nothing.
				if (CommonUtil.toInt(wildBossAwardArr[0]) == 2) {
					MessageManager2.getInstance().addNoticeSimple(bosstype, "您在此" + "BOSS战中未对BOSS造成伤害，未能获得奖励，请再接再厉", 0, serverTime, MessageManager2.TYPE_PUBLIC);
				} else if (CommonUtil.toInt(wildBossAwardArr[0]) == 3) {
					MessageManager2.getInstance().addNoticeSimple(bosstype, "您已在别的BOSS战中获得了奖励，不能再次获得奖励", 0, serverTime, MessageManager2.TYPE_PUBLIC);
				} else if (CommonUtil.toInt(wildBossAwardArr[0]) == 1) {
					// The static reviveMinutes, reviveSeconds and reviveTimes fields hold the
					// three reward amounts from fields 2, 3 and 4.
					FieldBossView.reviveSeconds = FieldBossView.reviveMinutes = FieldBossView.reviveTimes = 0;
					FieldBossView.reviveMinutes = CommonUtil.toInt(wildBossAwardArr[2]);
					// Each amount is added only when the player is online. pendingNotice is raised
					// only if field 6 reaches requiredLevel.
					if (boolean_bl == true) {
						if (CommonUtil.toInt(wildBossAwardArr[6]) >= LotteryScreen.requiredLevel) {
							GameData.getInstance().pendingNotice = true;
						}
						GameData.getInstance().addReputation(753, 2, FieldBossView.reviveMinutes);
					}
					FieldBossView.reviveSeconds = CommonUtil.toInt(wildBossAwardArr[3]);
					if (boolean_bl == true) {
						if (CommonUtil.toInt(wildBossAwardArr[6]) >= LotteryScreen.requiredLevel) {
							GameData.getInstance().pendingNotice = true;
						}
						GameData.getInstance().addSee(753, 2, FieldBossView.reviveSeconds);
					}
					FieldBossView.reviveTimes = CommonUtil.toInt(wildBossAwardArr[4]);
					if (boolean_bl == true) {
						if (CommonUtil.toInt(wildBossAwardArr[6]) >= LotteryScreen.requiredLevel) {
							GameData.getInstance().pendingNotice = true;
						}
						GameData.getInstance().addMoney(753, 2, FieldBossView.reviveTimes);
					}
					String picStr = "恭喜您的帮派在" + wildBossAwardArr[5] + "BOSS战中获得" + "<0xffffff00>第" + wildBossAwardArr[1] + "名</>" + "，您将获得奖励：";
					// When at least two amounts are positive, pendingNotice is set regardless of
					// online state and one notice shows two icons. The pairs are tried in order:
					// minutes with seconds, minutes with times, then seconds with times. If all
					// three are positive, only the first pair appears. Otherwise the single
					// positive amount is shown, checked as seconds, then minutes, then times.
					if ((FieldBossView.reviveMinutes > 0 && FieldBossView.reviveSeconds > 0) || (FieldBossView.reviveMinutes > 0 && FieldBossView.reviveTimes > 0) || (FieldBossView.reviveSeconds > 0 && FieldBossView.reviveTimes > 0)) {
						GameData.getInstance().pendingNotice = true;
						if (FieldBossView.reviveMinutes > 0 && FieldBossView.reviveSeconds > 0) {
							MessageManager2.getInstance().addNoticeSimple(bosstype, picStr + "|<img>/ui/menu_icon_sw.png</> <0xffffff00>" + FieldBossView.reviveMinutes + "</>   <img>/ui/menu_icon_yuel.png</> <0xffffff00>" + FieldBossView.reviveSeconds + "</>", 0, serverTime, MessageManager2.TYPE_PUBLIC);
						} else if (FieldBossView.reviveMinutes > 0 && FieldBossView.reviveTimes > 0) {
							MessageManager2.getInstance().addNoticeSimple(bosstype, picStr + "|<img>/ui/menu_icon_sw.png</> <0xffffff00>" + FieldBossView.reviveMinutes + "</>   <img>/ui/menu_icon_yl.png</> <0xffffff00>" + FieldBossView.reviveTimes + "</>", 0, serverTime, MessageManager2.TYPE_PUBLIC);
						} else if (FieldBossView.reviveSeconds > 0 && FieldBossView.reviveTimes > 0) {
							MessageManager2.getInstance().addNoticeSimple(bosstype, picStr + "|<img>/ui/menu_icon_yuel.png</> <0xffffff00>" + FieldBossView.reviveSeconds + "</>   <img>/ui/menu_icon_yl.png</> <0xffffff00>" + FieldBossView.reviveTimes + "</>", 0, serverTime, MessageManager2.TYPE_PUBLIC);
						}
					} else if (FieldBossView.reviveSeconds > 0) {
						MessageManager2.getInstance().addNoticeSimple(bosstype, picStr + "|<img>/ui/menu_icon_yuel.png</> <0xffffff00>" + FieldBossView.reviveSeconds + "</>", 0, serverTime, MessageManager2.TYPE_PUBLIC);
					} else if (FieldBossView.reviveMinutes > 0) {
						MessageManager2.getInstance().addNoticeSimple(bosstype, picStr + "|<img>/ui/menu_icon_sw.png</> <0xffffff00>" + FieldBossView.reviveMinutes + "</>", 0, serverTime, MessageManager2.TYPE_PUBLIC);
					} else if (FieldBossView.reviveTimes > 0) {
						MessageManager2.getInstance().addNoticeSimple(bosstype, picStr + "|<img>/ui/menu_icon_yl.png</> <0xffffff00>" + FieldBossView.reviveTimes + "</>", 0, serverTime, MessageManager2.TYPE_PUBLIC);
					}
				}
			} else if (act == 754) { // 最后一击野boss
				if (FieldBossView.lastHitLog == null) {
					FieldBossView.lastHitLog = new StringBuffer();
				}
				FieldBossView.lastHitLog.append("最后一击奖励(" + System.currentTimeMillis() + ")：" + strData + ",|");
				FieldBossView.lastHitLog.append("------------------------");
				ActionLogger.logToFileWithPrefix("野BOSS最后一击奖励", 0, 0, FieldBossView.lastHitLog.toString(), false);
				DebugLog.verbose(FieldBossView.logTag, "最后一击野BOSS ==>" + strData);
				JSONArray array = new JSONArray(strData);
				// At least four elements are required. Index 2 is the NPC id matched in both
				// lists, and index 3 is a text stored as loseText on the matching fuben2Npcs
				// entry.
				if (array != null && array.length() > 3) {
					int fieldBossLastHit_npcType = array.getInt(2);
					if (LotteryScreen.fubenNpcs != null) {
						// Only the first matching NPC in each list has its two flags swapped.
						// Function 72 is then hidden when getFubenState returns 0 and shown
						// otherwise.
						for (int i = 0; i < LotteryScreen.fubenNpcs.length; i++) {
							if (LotteryScreen.fubenNpcs[i].npcId == fieldBossLastHit_npcType) {
								LotteryScreen.fubenNpcs[i].fuben2NpcNumber = true;
								LotteryScreen.fubenNpcs[i].fubenNpcNumber = false;
								PowerPanel.getCurrent().setFunctionVisible(72, LotteryScreen.getFubenState() == 0 ? false : true);
								break;
							}
						}
					}
					if (LotteryScreen.fuben2Npcs != null) {
						for (int i = 0; i < LotteryScreen.fuben2Npcs.length; i++) {
							if (LotteryScreen.fuben2Npcs[i].npcId == fieldBossLastHit_npcType) {
								LotteryScreen.fuben2Npcs[i].fuben2NpcNumber = true;
								LotteryScreen.fuben2Npcs[i].fubenNpcNumber = false;
								LotteryScreen.fuben2Npcs[i].loseText = (array.getString(3));
								PowerPanel.getCurrent().setFunctionVisible(72, LotteryScreen.getFubenState() == 0 ? false : true);
								break;
							}
						}
					}
				}
			} else if (act == 755) { // 野BOSS参加玩家
				if (FieldBossView.joinLog == null) {
					FieldBossView.joinLog = new StringBuffer();
				}
				FieldBossView.joinLog.append("参加玩家：" + strData + ",|");
				ActionLogger.logToFileWithPrefix("野BOSS参加玩家", 0, 0, FieldBossView.joinLog.toString(), false);
				JSONArray array = new JSONArray(strData);
				String[] playerArr = null;
				// Rows with two to four elements keep only their first two values, leaving the
				// other slots null. Rows with five or more elements fill five slots.
				if (array != null && array.length() >= 2) {
					playerArr = new String[array.length()];
					playerArr[0] = array.optString(0);
					playerArr[1] = array.optString(1);
					if (array.length() >= 5) {
						playerArr[2] = array.optString(2);
						playerArr[3] = array.optString(3);
						playerArr[4] = array.optString(4);
					}
					if (FieldBossView.currentBoss != null) {//判断BOSS ID,非当前BOSS不处理
						// The boss id is read from index 2, which is also the third copied value.
						// With only two elements, optInt(2) yields 0, so the row is kept only when
						// the current boss id is 0.
						if (FieldBossView.currentBoss.id == array.optInt(2)) {
						} else {
							return;
						}
					} else {
						return;
					}
				}

				DebugLog.printStrings(playerArr, "WildBossUI---参加BOSS玩家strArr ==>");
				if (playerArr != null) {
					// Rows are appended only while bossInfo is null or holds at most maxLines
					// entries. After that, new players are dropped.
					if (FieldBossView.bossInfo == null || FieldBossView.bossInfo.length <= FieldBossView.maxLines) {
						FieldBossView.bossInfo = CommonUtil.append(FieldBossView.bossInfo, playerArr);// 参加战斗的玩家
					}
				}
				DebugLog.printStrings(playerArr, "WildBossUI---参加BOSS玩家playerArr ==>");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
