/*
 * Reacts to boss-fight pushes by query type, where each 6xx code and its 7xx partner share one
 * branch: damage numbers, a live ranking, rank rewards, a last-hit reward and the joining player
 * list. Every branch writes shared state: static fields on BossMapScreen, the GameData singleton,
 * and fields of the one BossMapScreen instance held here. The 7xx codes change only the reward and
 * last-hit branches: another title, contribution in place of one reward, and no grant on the last
 * hit. Grants go through GameData only when the online flag is true, while the notices are built
 * either way. Every branch runs inside one try, so a bad payload stops only that event.
 */
package com.eldato.UI;

import org.json.JSONArray;

import com.eldato.XianMo_OL.ActionLogger;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.ResultListener;
import com.eldato.engine.GameUtil;

/**
 * 网络监听
 * 
 */
class WorldBossSocketListener implements ResultListener {
	/**
	 * The screen instance whose fields (bossRect, state, phase, forceAllow, unusedSlots,
	 * unusedFlagAx, reachedDeadline) this listener reads and writes.
	 */
	private final BossMapScreen bossUi;
	WorldBossSocketListener(BossMapScreen parent) {
		this.bossUi = parent;
	}
		/**
		 * qryType picks the branch; json is either a comma list of ints or a JSON array, depending
		 * on the branch; online gates the grants; idInfo is handed to each notice.
		 */
		@Override
		public void onEvent(int qryType, String json, boolean online, long idInfo) {
			// A parse failure or a short array throws here and lands in the catch, so changes made
			// before the throw stay and the rest of the branch is skipped.
			try {
				DebugLog.verboseCall(BossMapScreen.logTag, "SocketListener_Game", "联网监听act=" + qryType + ",strData=" + json);
				if (qryType == 601 || qryType == 701) {
					DebugLog.verbose(BossMapScreen.logTag, "世界BOSS伤血 ==>" + json);
					// For json "900,3", the total damage is 900 over 3 hits; with fewer than two
					// values the defaults stay at 0 damage and 1 hit.
					int[] bossHurtArr = GameUtil.splitToInts(json, ",");
					int bossHurtStr = 0, bossHurtNum = 1;
					if (bossHurtArr != null && bossHurtArr.length > 1) {
						bossHurtStr = bossHurtArr[0];
						bossHurtNum = bossHurtArr[1];
					}

					// The whole total comes off the shared HP once, not per displayed hit.
					GameData.getInstance().bossHpLeft -= bossHurtStr;

					// With 900 over 3 hits, perAmount is 900/(3*3) = 100, and each hit shows
					// randomInt(100, 400), so the shown numbers are random and need not add up to
					// 900.
					int perAmount = bossHurtStr
							/ (bossHurtNum * 3);
					for (int i = 0; i < bossHurtNum; i++) {
						int amount = CommonUtil.randomInt(perAmount, perAmount * 4);
						if (BossMapScreen.myBossHps != null) {
							boolean bHurtFlag = false;
							// A slot with value <= 0 is free. The search starts at a random slot
							// and runs to the end, then wraps to the front. If every slot is busy,
							// this number is not shown.
							int lastIndex = BossMapScreen.myBossHps.length - 1;
							int randomIndex = CommonUtil.randomInt(
									0, lastIndex);
							/*** 从随机位置起取一个不为空且值不大于0的槽位进行显示，没有则从头查找 **/
							for (int i1 = randomIndex; i1 <= lastIndex; i1++) {
								if (BossMapScreen.myBossHps[i1] != null
										&& BossMapScreen.myBossHps[i1].value <= 0) {
									BossMapScreen.myBossHps[i1].value = amount;
									// The slot is told its own index, so where it appears depends
									// on which free slot was found.
									BossMapScreen.myBossHps[i1].showAt(i1);
									bHurtFlag = true;
									break;
								}
							}

							if (!bHurtFlag) {
								for (int i2 = 0; i2 < randomIndex; i2++) {
									if (BossMapScreen.myBossHps[i2] != null
											&& BossMapScreen.myBossHps[i2].value <= 0) {
										BossMapScreen.myBossHps[i2].value = amount;
										BossMapScreen.myBossHps[i2].showAt(i2);
										break;
									}
								}
							}

						}
					}

				} else if (qryType == 602 || qryType == 702) {
					// The buffer is created once and only grows, so each log call passes every
					// earlier ranking push along with the new one.
					if (BossMapScreen.topFiveLog == null)
						BossMapScreen.topFiveLog = new StringBuffer();
					BossMapScreen.topFiveLog.append("发送前五名推送信息：" + json + ",|");
					BossMapScreen.topFiveLog.append("------------------------");
					ActionLogger.logToFileWithPrefix("世界BOSS前五名", 0, 0, BossMapScreen.topFiveLog.toString(), false);
					DebugLog.verbose(BossMapScreen.logTag, "排名前五 ==>" + json);
					// The array is read as strings: element 0 is matched as the player id by int
					// value and element 2 is the score that is sorted; fewer than three elements
					// throws into the catch.
					JSONArray rankArr = new JSONArray(json);
					if (rankArr != null) {
						int length = rankArr.length();
						String[] rankInfo = new String[length];
						for (int i = 0; i < length; i++) {
							rankInfo[i] = rankArr.optString(i);
						}
						if (GameData.getInstance().worldBossRankTable != null) {
							/** 已在榜上的玩家只更新数值，否则加入榜单 **/
							int rankIndex = -1;
							for (int i = 0; i < GameData.getInstance().worldBossRankTable.length; i++) {
								if (GameUtil.toInt(GameData.getInstance().worldBossRankTable[i][0]) == GameUtil.toInt(rankInfo[0])) {
									GameData.getInstance().worldBossRankTable[i][2] = rankInfo[2];
									rankIndex = i;
									break;
								}
							}
							// No row had the same id, so the new row is added at the end before
							// sorting.
							if (rankIndex <= -1) {
								GameData.getInstance().worldBossRankTable = GameUtil.appendRow(GameData.getInstance().worldBossRankTable, rankInfo);
							}
							/** 按数值从大到小排序 **/
							for (int i = 0; i < GameData.getInstance().worldBossRankTable.length - 1; i++) {
								for (int j = 0; j < GameData.getInstance().worldBossRankTable.length; j++) {
									if (j + 1 < GameData.getInstance().worldBossRankTable.length
											&& GameUtil.toInt(GameData.getInstance().worldBossRankTable[j][2])
											< GameUtil.toInt(GameData.getInstance().worldBossRankTable[j + 1][2])) {
										String[] temp = GameData.getInstance().worldBossRankTable[j];
										GameData.getInstance().worldBossRankTable[j] = GameData.getInstance().worldBossRankTable[j + 1];
										GameData.getInstance().worldBossRankTable[j + 1] = temp;
									}
								}
							}
						} else {
							// The first push builds a one-row table with no sorting needed.
							GameData.getInstance().worldBossRankTable = new String[1][];
							GameData.getInstance().worldBossRankTable[0] = rankInfo;
						}
						// Runs after the sort, so with 6 rows the lowest-scoring one is dropped
						// and 5 are kept; tables of 5 or fewer are left as they are.
						if (GameData.getInstance().worldBossRankTable != null && GameData.getInstance().worldBossRankTable.length > 5) {
							String[][] topFive = new String[5][];
							for (int i = 0; i < topFive.length; i++) {
								topFive[i] = GameData.getInstance().worldBossRankTable[i];
							}
							GameData.getInstance().worldBossRankTable = topFive;
						}
					}

				} else if (qryType == 603
						|| qryType == 703) {

					if (BossMapScreen.strBufferC == null)
							BossMapScreen.strBufferC = new StringBuffer();
						BossMapScreen.strBufferC.append("世界BOSS奖励(" + System.currentTimeMillis() + ")：" + json + ",|");
					BossMapScreen.strBufferC.append("------------------------");
				ActionLogger.logToFileWithPrefix("世界BOSS奖励", 0, 0, BossMapScreen.strBufferC.toString(),false);
					DebugLog.verbose(BossMapScreen.logTag, "世界BOSS奖励 ==>" + json);

					// Ints from json "rank,a,b,c": [0] is the rank in the notice, [1] goes to
					// unusedCounterAt, [2] to unusedCounterAv for 703 or unusedCounterAs
					// otherwise, [3] to skipTicks.
					bossUi.bossRect = GameUtil.splitToInts(json, ",");
					DebugLog.verbose(BossMapScreen.logTag, "世界BOSS奖励 online==>" + online);
					if (bossUi.bossRect != null) {
							// All four start at 0, so a value missing from a short list stays 0,
							// and the notice choice below treats it as no reward.
							BossMapScreen.unusedCounterAs = BossMapScreen.unusedCounterAt = BossMapScreen.skipTicks = BossMapScreen.unusedCounterAv= 0;
						if (bossUi.bossRect.length >= 2) {
							BossMapScreen.unusedCounterAt = bossUi.bossRect[1];
							// When offline the value is still stored and shown in the notice, but
							// not granted.
							if (online) {
								GameData.getInstance().addReputation(603,
										2,
										BossMapScreen.unusedCounterAt);
							}
						}

						if (bossUi.bossRect.length >= 3) {
							if (qryType == 703) {
								BossMapScreen.unusedCounterAv = bossUi.bossRect[2];
								if (online) {
									GameData.getInstance().teamRoles[GameData.selfIndex].contribution += BossMapScreen.unusedCounterAv;
								}
							} else{
								BossMapScreen.unusedCounterAs = bossUi.bossRect[2];
								if (online) {
									GameData.getInstance().addSee(603,
											2,
											BossMapScreen.unusedCounterAs);
								}
							}
						}

						// skipTicks was zeroed just above, so this test always passes here.
						if (BossMapScreen.skipTicks <= 0) {
							if (bossUi.bossRect.length >= 4) {
								BossMapScreen.skipTicks = bossUi.bossRect[3];
								if (online) {
									GameData.getInstance().addMoney(603,
											2,
											BossMapScreen.skipTicks);
								}
							}
						}


						// For 703 this text is replaced by one without the rank.
						String tempTalks = "恭喜您在世界BOSS战中<0xffffff00>第"
								+ bossUi.bossRect[0] + "名</>，";

						String helpTitle = "世界BOSS";
						if (qryType == 703) {
							helpTitle = "帮派BOSS";
							tempTalks = "恭喜您在"
									+ helpTitle
									+ "战中";
						}
						// Chooses one notice. At=10, As=0, skipTicks=5, Av=0 fails the Av and As
						// tests and shows At with skipTicks. At=0, As=7 skips this block and uses
						// the As-only notice. If all four are 0, no notice is sent. For 703 As
						// stays 0, so the Av notice also needs skipTicks above 0.
						if( BossMapScreen.unusedCounterAt > 0 && (BossMapScreen.unusedCounterAs > 0 || BossMapScreen.skipTicks > 0) )	{
							if (BossMapScreen.unusedCounterAv > 0)	{
								MessageManager2.getInstance().addNoticeSimple(helpTitle + "奖励",  tempTalks + "获得奖励："+"|<img>/ui/menu_icon_sw.png</> <0xffffff00>" + BossMapScreen.unusedCounterAt +
										"</>   <img>/ui/menu_icon_yl.png</> <0xffffff00>" + BossMapScreen.skipTicks +
										"</>   <img>/ui/bpbg12.png</> <0xffffff00>" + BossMapScreen.unusedCounterAv + "</>", 0, idInfo,
										MessageManager2.TYPE_PUBLIC);
							}else if (BossMapScreen.unusedCounterAs > 0)	{
								MessageManager2.getInstance().addNoticeSimple(helpTitle + "奖励",  tempTalks + "获得奖励："+"|<img>/ui/menu_icon_sw.png</> <0xffffff00>" + BossMapScreen.unusedCounterAt +
										"</>   <img>/ui/menu_icon_yuel.png</> <0xffffff00>" + BossMapScreen.unusedCounterAs + "</>" , 0, idInfo,
										MessageManager2.TYPE_PUBLIC);
							}else if (BossMapScreen.skipTicks > 0)	{
								MessageManager2.getInstance().addNoticeSimple(helpTitle + "奖励",  tempTalks + "获得奖励："+"|<img>/ui/menu_icon_sw.png</> <0xffffff00>" + BossMapScreen.unusedCounterAt +
										"</>   <img>/ui/menu_icon_yl.png</> <0xffffff00>" + BossMapScreen.skipTicks + "</>" , 0, idInfo,
										MessageManager2.TYPE_PUBLIC);
							}
						}	else if (BossMapScreen.unusedCounterAs > 0)	{
							MessageManager2.getInstance().addNoticeSimple(helpTitle + "奖励",  "恭喜您在" + helpTitle + "中<0xffffff00>第"
								+ bossUi.bossRect[0] + "名</>，获得奖励："+"|<img>/ui/menu_icon_yuel.png</> <0xffffff00>" + BossMapScreen.unusedCounterAs + "</>", 0, idInfo,  MessageManager2.TYPE_PUBLIC);
						}else if (BossMapScreen.unusedCounterAt > 0)	{
							MessageManager2.getInstance().addNoticeSimple(helpTitle + "奖励",  "恭喜您在" + helpTitle
							+ "中<0xffffff00>第" + bossUi.bossRect[0] + "名</>，获得奖励："+"|<img>/ui/menu_icon_sw.png</> <0xffffff00>" + BossMapScreen.unusedCounterAt +
									"</>", 0, idInfo, MessageManager2.TYPE_PUBLIC);
						}	else  if (BossMapScreen.skipTicks > 0)	{
							MessageManager2.getInstance().addNoticeSimple(helpTitle + "奖励",  "恭喜您在" + helpTitle +
							"中<0xffffff00>第" + bossUi.bossRect[0] + "名</>，获得奖励："+"|<img>/ui/menu_icon_yl.png</> <0xffffff00>" + BossMapScreen.skipTicks + "</>", 0, idInfo,
									MessageManager2.TYPE_PUBLIC);
						}
						
						// Set whenever the int list parsed, even if no notice went out.
						BossMapScreen.bossInactive = true;
					}
					
					// Only in phase 0 does forceAllow move the screen to state 1; the last-hit
					// branch repeats this check.
					if (bossUi.forceAllow) {
						if (bossUi.phase == 0) {
							bossUi.state = 1;
						}
					}
					
				} else if (qryType == 604
						|| qryType == 704) {
					if (BossMapScreen.strBufferD == null)
						BossMapScreen.strBufferD = new StringBuffer();
					BossMapScreen.strBufferD.append("最后一击奖励(" + System.currentTimeMillis() + ")："
							+ json + ",|");
					BossMapScreen.strBufferD.append("------------------------");
					ActionLogger.logToFileWithPrefix("世界BOSS最后一击奖励", 0, 0,
							BossMapScreen.strBufferD.toString(), false);
					/** 此处处理最后一击和奖励 **/
					DebugLog.verbose(BossMapScreen.logTag, "最后一击世界BOSS ==>" + json);
					// HP goes back to the stored maximum before the payload is parsed, so this
					// holds even if parsing then fails.
					GameData.getInstance().bossHpLeft = bossUi.enemyMaxHp;
					if (bossUi.forceAllow) {
						if (bossUi.phase == 0) {
							bossUi.state = 1;
						}
					}
					
					// Element 0 is compared to the player's own role id and element 2 is looked up
					// in worldBossAward; with fewer than three elements both stay -1.
					JSONArray rankListArr = new JSONArray(json);
					int lastValue = -1;
					int bossId = -1;
					if (rankListArr != null
							&& rankListArr.length() >= 3) {
						bossId = rankListArr.optInt(0);
						lastValue = rankListArr.optInt(2);
						
					}
					// The 704 path only sets the flags, with no grant or notice.
					if (qryType == 704) {
						if(GameData.getInstance().teamRoles[GameData.selfIndex].getId() == bossId){
							bossUi.unusedFlagAx = true;
						}
						bossUi.reachedDeadline = true;
						BossMapScreen.bossInactive = true;
					}else{
						DebugLog.verbose(BossMapScreen.logTag, "最后一击世界BOSS GameData.getInstance().teamRoles[GameData.selfIndex].getId()==>"+GameData.getInstance().teamRoles[GameData.selfIndex].getId());
						DebugLog.verbose(BossMapScreen.logTag, "最后一击世界BOSS id==>"+bossId);
						//最后一击提醒
						PowerPanel.getCurrent().setFunctionVisible(47,false);
						
						// The award row is the one whose element 0 equals lastValue; that same
						// element 0 then picks the grant type 1 to 4 below, and element 1 is the
						// amount.
						if (GameData.getInstance().teamRoles[GameData.selfIndex].getId() == bossId) {
							DebugLog.print("WorldBossUI---num ==>"+lastValue);
							bossUi.unusedFlagAx = true;
							bossUi.unusedSlots = null;
							for (int i = 0; GameData.getInstance().worldBossAward != null && i < GameData.getInstance().worldBossAward.length; i++) {
								if (GameData.getInstance().worldBossAward[i][0] == lastValue) {
									bossUi.unusedSlots = GameData
											.getInstance().worldBossAward[i];
									break;
								}
							}
							DebugLog.print("WorldBossUI---lastValue ==>"+lastValue);
							DebugLog.printInts(bossUi.unusedSlots, "WorldBossUI---GameData.getInstance().worldBossAward ==>");
							
							// The notice below is sent in any case; if offline, if no row matched
							// or if the type is not 1 to 4, its reward text stays empty.
							String tempStr = "";
							if (online && bossUi.unusedSlots != null) {
								if (bossUi.unusedSlots[0] == 1) {
									GameData.getInstance().addSee(604,
											2,
											bossUi.unusedSlots[1]);
									tempStr = "<img>/ui/menu_icon_yuel.png</>"
											+ " <0xffffff00>"
											+ bossUi.unusedSlots[1] + "</>";
								} else if (bossUi.unusedSlots[0] == 2) {
									GameData.getInstance().addCoin(604,
											2,
											bossUi.unusedSlots[1]);
									tempStr = "<img>/ui/menu_icon_yb.png</>"
											+ " <0xffffff00>"
											+ bossUi.unusedSlots[1] + "</>";
								} else if (bossUi.unusedSlots[0] == 3) {
									GameData.getInstance().addDoubleLottery(604,
											2,
											bossUi.unusedSlots[1]);
									tempStr = "<img>/ui/menu_icon_sbf.png</>"
											+ " <0xffffff00>"
											+ bossUi.unusedSlots[1] + "次</>";
								} else if (bossUi.unusedSlots[0] == 4) {
									GameData.getInstance().addExpPool(604,
											2,
											bossUi.unusedSlots[1]);
									tempStr = "<img>/ui/menu_icon_pc.png</>"
											+ " <0xffffff00>"
											+ bossUi.unusedSlots[1] + "</>";
								}
							}

							MessageManager2
									.getInstance()
									.addNoticeSimple(
											"世界BOSS最后一击",
											"恭喜您在世界BOSS中完成最后一击，获得奖励：|  "
													+ tempStr + "</>", 0,
											idInfo,
											MessageManager2.TYPE_PUBLIC);

						}
						// Set whoever landed the hit.
						bossUi.reachedDeadline = true;
						BossMapScreen.bossInactive = true;
					}
					

				} else if (qryType == 605 || qryType == 705) {
					// This buffer is never given a separator line, unlike the other logs.
					if (BossMapScreen.playerJoinLog == null)
						BossMapScreen.playerJoinLog = new StringBuffer();
					BossMapScreen.playerJoinLog.append("参加玩家：" + json + ",|");
					ActionLogger.logToFileWithPrefix("世界BOSS参加玩家", 0, 0,
							BossMapScreen.playerJoinLog.toString(), false);
					JSONArray playerListArr = new JSONArray(json);
					String[] playerInfo = null;
					if (playerListArr != null
							&& playerListArr.length() >= 2) {
						// Sized to the array, but only the first two, or first five when there are
						// at least five, are filled; a 3-element array gives [a, b, null].
						playerInfo = new String[playerListArr.length()];
						playerInfo[0] = playerListArr.optString(0);
						playerInfo[1] = playerListArr.optString(1);
						if (playerListArr.length() >= 5) {
							playerInfo[2] = playerListArr.optString(2);
							playerInfo[3] = playerListArr.optString(3);
							playerInfo[4] = playerListArr.optString(4);
						}
					}
					DebugLog.printStringArray(playerInfo, "WorldBossUI---参加BOSS玩家strArr ==>");
					// Rows are added while the count is below maxMonsters, so the list holds at
					// most maxMonsters rows. Repeats are not checked.
					if (playerInfo != null
							&& (BossMapScreen.bossEntries == null || BossMapScreen.bossEntries.length < BossMapScreen.maxMonsters)) {
						BossMapScreen.bossEntries = GameUtil.appendRow(BossMapScreen.bossEntries, playerInfo);
					}
					DebugLog.printStringArray(playerInfo, "WorldBossUI---参加BOSS玩家playerArr ==>");
				}
			} catch (Exception e) {
				// The stack trace is printed and the event is dropped; nothing is undone and no
				// error reaches the caller.
				e.printStackTrace();
			}
		}
	}
