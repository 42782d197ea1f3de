/*
 * Handles server push messages for the cross-server contest by switching on the action code in
 * onEvent and turning each JSON or plain-number payload into updates of the shared GameData
 * singleton, static tables on CrossServerContestView, and, when that view is showing, the widgets
 * of the view passed to the constructor. The list handlers 953, 955 and 957 fill the per-area
 * knockout tables and slot rows for the three bracket stages. The result handlers 954, 956 and 958
 * then search those tables by column 0 to bump a per-stage counter and redraw the guess panel.
 * Reward handlers 960 and 961 store a three-slot partner list that handler 967 reads at round 9 to
 * show the reward button and notice. All handlers run inside one try block, so a malformed payload
 * stops its handler midway and only prints the stack trace, keeping any writes already made.
 */
package com.eldato.UI;

import android.util.Log;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.ResultListener;
import com.eldato.engine.GameUtil;

import org.json.JSONArray;

/**
 * Listener bound to one contest view; its only field is that reference, so every result it
 * produces lives in GameData, in CrossServerContestView statics or in that view.
 */
class ServerFightPushListener implements ResultListener{
	/**
	 * View whose curArea, state, rankRows, reward button and guess panel the handlers read and
	 * rebuild.
	 */
	final CrossServerContestView fightUi;
	ServerFightPushListener(CrossServerContestView fightUi) {
		this.fightUi=fightUi;
	}

	@Override
	public void onEvent(int act, String strData, boolean result, long time){
		// One try wraps every branch, so JSON, number-parse, null and index errors all end in the
		// catch below and never reach the caller, but a branch may be left half applied.
		try {
			DebugLog.verboseCall(CrossServerContestView.logTag, "PushListener_StridServerFightUI",
					"联网监听act=" + act + ",time=" + time + ",strData=" + strData);

		// The schedule arrives as a JSON array and is handed unchanged to the view's static
		// callApplySchedule.
		if(act == 964) {
    			JSONArray jArray1 = new JSONArray(strData);
				Log.d("NN", "==================收到开始时间===========");

				CrossServerContestView.callApplySchedule(jArray1);
		} else if(act == 967) {//当前战斗阶段
			Log.d("NN", "当前战斗阶段======" + strData);
			// The payload is a bare integer stage; a non-numeric string throws before guessRound
			// changes.
			int stage = Integer.parseInt(strData);
			GameData.getInstance().guessRound = stage;

			// Stages 3, 5 and 7 each post one scroll line taken from the first TipPanel entry
			// whose column 0 converts to 130, 131 or 132 respectively; the loop stops at that
			// entry even when no CityScene exists to show it.
			if((GameData.getInstance().guessRound == 3)) {
				String[][] tips = TipPanel.entries;
				for (int i = 0; tips != null && i < tips.length; i++) {
					if (GameUtil.toInt(tips[i][0]) == 130) {
						String msg = tips[i][1];
						CityScene w = CityScene.getInstance();
						if (w != null) {
							w.addScrollInfo(msg);
						}
						break;
					}
				}
			} else if((GameData.getInstance().guessRound == 5)) {
				String[][] tips = TipPanel.entries;
				for (int i = 0; tips != null && i < tips.length; i++) {
					if (GameUtil.toInt(tips[i][0]) == 131) {
						String msg = tips[i][1];
						CityScene w = CityScene.getInstance();
						if (w != null) {
							w.addScrollInfo(msg);
						}
						break;
					}
				}
			} else if((GameData.getInstance().guessRound == 7)) {
				String[][] tips = TipPanel.entries;
				for (int i = 0; tips != null && i < tips.length; i++) {
					if (GameUtil.toInt(tips[i][0]) == 132) {
						String msg = tips[i][1];
						CityScene w = CityScene.getInstance();
						if (w != null) {
							w.addScrollInfo(msg);
						}
						break;
					}
				}
			} else if((GameData.getInstance().guessRound == 9)) {
				// Stage 9 acts only when the partner list has a third slot above zero, which is
				// what handlers 960 and 961 write; a reward payload of 500 leaves {1, 0, 500} and
				// passes this test.
				if((GameData.getInstance().teamRoles[GameData.selfIndex].partnerList != null) &&
						(GameData.getInstance().teamRoles[GameData.selfIndex].partnerList.length >= 3) &&
						(GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[2]>0)) {//获得预选奖
					// Button images are swapped only while the contest view exists and CityScene
					// is in state 77, the open-view test repeated in the other handlers; function
					// 77 and the notice below are set either way.
					if ((CrossServerContestView.instance != null) && (CrossServerContestView.getInstance() != null) &&
							(CityScene.getInstance().state == 77)) {
						fightUi.claimRewardButton.setPressedImage(fightUi.buttonPressedImage);
						fightUi.claimRewardButton.setImage(fightUi.buttonImage);
					}
					PowerPanel.getCurrent().setFunctionVisible(77, true);

					// The notice body is built by the view from fightUi with a false flag, the
					// same call handler 960 makes.
					MessageManager2.getInstance().addNoticeSimple("跨服战奖励",
							CrossServerContestView.callBuildRewardMessage(fightUi, false), 77,
							GameData.getServerTime(), MessageManager2.TYPE_PUBLIC);
				}
			}
		} else if(act == 965) {
			 // The payload is an area index; values outside 0 to 3 are ignored, and each valid
			 // push adds one to that area's single counter, so two pushes of 2 on a fresh table
			 // leave areaSignupCounts[2][0] at 2.
			 int Multiplynum = Integer.parseInt(strData);
			 if(Multiplynum >= 0 && Multiplynum <= 3) {
				 if(GameData.getInstance().areaSignupCounts == null) {
					 GameData.getInstance().areaSignupCounts = new int[4][1];
				 }
				 GameData.getInstance().areaSignupCounts[Multiplynum][0]++;
			 }
		} else if(act == 963) {//当前排名
			Log.d("NN", strData + "===============预选赛排名");
			// Expected fields: [1] area index, [2] list of rank rows, [3] remaining count, so at
			// least four entries are required.
			JSONArray jArray = new JSONArray(strData);

			if (jArray != null && jArray.length() > 3) {
				if (GameData.getInstance().prelimRanks == null) {
					GameData.getInstance().prelimRanks = new String[4][][];
				}
				// The area's table is cleared and rebuilt while holding the prelimRanks lock, so
				// code locking the same array sees either the old list or the complete new one.
				synchronized (GameData.getInstance().prelimRanks) {

					GameData.getInstance().prelimRanks[jArray.optInt(1)] = null;
					// 排名
					JSONArray l1 = jArray.optJSONArray(2);

					// Rows with fewer than four fields are skipped but still advance i, so the
					// stored position counts them too.
					for (int i = 0; l1 != null && l1.length() > 0 && i < l1.length(); i++) {
						JSONArray l11 = l1.optJSONArray(i);
						if (l11 != null && l11.length() >= 4) {
							String[] cityinfolist = {l11.optString(0), l11.optString(1), l11.optString(2), l11.optString(3)};
							// When the row is the player's own in the area being viewed, position
							// is the 1-based index in the pushed list (index 2 gives 3) and points
							// come from column 3.
							if ((fightUi.curArea == jArray.optInt(1)) && (l11.optInt(0) == GameData.getInstance().teamRoles[GameData.selfIndex].getId())) {
								GameData.getInstance().teamRoles[GameData.selfIndex].position = i + 1;
								GameData.getInstance().teamRoles[GameData.selfIndex].points = l11.optInt(3);
							}
							GameData.getInstance().prelimRanks[jArray.optInt(1)] =
									CommonUtil.appendRow(GameData.getInstance().prelimRanks[jArray.optInt(1)], cityinfolist);
						}
					}
					if (GameData.getInstance().remainingCounts == null) {
						GameData.getInstance().remainingCounts = new int[4];
					}
					// The remaining count is stored per area, in a four-slot table created on
					// first use.
					GameData.getInstance().remainingCounts[jArray.optInt(1)] = jArray.optInt(3);
				}
			}
		} else if (act == 962) {//竞猜奖励
			Log.d("NN", strData + "============竞猜发放奖励");
			// Expected fields: [0] turn to settle, [1] outcome where 1 means the guess was right;
			// pushes with result false are only logged.
			if (result) {
				JSONArray jArray = new JSONArray(strData);
				if (jArray != null && jArray.length() > 0) {
					for (int j = 0; CrossServerContestView.guessRecords != null && j < CrossServerContestView.guessRecords.length; j++) {
						// Only the first guess record with the matching turn is settled; both
						// outcomes mark it finished, and surrendered records whether it paid out.
						if (CrossServerContestView.guessRecords[j].turn == jArray.optInt(0)) {
							if (jArray.optInt(1) == 1) {//猜对
								CrossServerContestView.guessRecords[j].finished = true;
								CrossServerContestView.guessRecords[j].surrendered = true;
								String strMessage = "";
								// For turns 3, 5 and 7, addMoney is called with 962, 2 and the
								// record's round value, the same value shown in the notice text.
								if (CrossServerContestView.guessRecords[j].turn == 3) {
									strMessage = "跨服战八强赛已结束，恭喜您竞猜获得铜钱:" + CrossServerContestView.guessRecords[j].round;
									GameData.getInstance().addMoney(962, 2, CrossServerContestView.guessRecords[j].round);
								} else if (CrossServerContestView.guessRecords[j].turn == 5) {
									strMessage = "跨服战四强赛已结束，恭喜您竞猜获得铜钱:" + CrossServerContestView.guessRecords[j].round;
									GameData.getInstance().addMoney(962, 2, CrossServerContestView.guessRecords[j].round);
								} else if (CrossServerContestView.guessRecords[j].turn == 7) {
									strMessage = "跨服战决赛已结束，恭喜您竞猜获得铜钱:" + CrossServerContestView.guessRecords[j].round;
									GameData.getInstance().addMoney(962, 2, CrossServerContestView.guessRecords[j].round);
								}

								MessageManager2.getInstance().addNoticeSimple("跨服战竞猜奖励", strMessage, 77,
										GameData.getServerTime(), MessageManager2.TYPE_PUBLIC);
							} else {//猜错
								CrossServerContestView.guessRecords[j].finished = true;
								CrossServerContestView.guessRecords[j].surrendered = false;
							}
							break;
						}
					}
				}
			}
		} else if (act == 961) {//淘汰赛奖励
			Log.d("NN", strData + "============淘汰赛发放奖励");
			if (result) {
				JSONArray jArray = new JSONArray(strData);
				if (jArray != null && jArray.length() > 0) {
					// Field [0] is the reward value; the partner list is replaced, not merged,
					// with {1, 0, value}, which the round-9 branch of 967 later checks.
					GameData.getInstance().teamRoles[GameData.selfIndex].partnerList = new int[3];
					GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[0] = 1;
					GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[1] = 0;
					GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[2] = jArray.optInt(0);
				}
			}
		} else if (act == 960) {//获得跨服战预选奖励
			Log.d("NN", strData + "============预选赛发放奖励");
			if (result) {
				if (strData != null) {
					// Same layout as 961, but the value is the whole payload parsed as an integer;
					// if parsing fails the list stays {1, 0, 0}, since it was already replaced.
					GameData.getInstance().teamRoles[GameData.selfIndex].partnerList = new int[3];
					GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[0] = 1;
					GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[1] = 0;
					GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[2] = Integer.parseInt(strData);

					if ((CrossServerContestView.instance != null) && (CrossServerContestView.getInstance() != null) &&
							(CityScene.getInstance().state == 77)) {
						fightUi.claimRewardButton.setPressedImage(fightUi.buttonPressedImage);
						fightUi.claimRewardButton.setImage(fightUi.buttonImage);
					}
					PowerPanel.getCurrent().setFunctionVisible(77, true);

					MessageManager2.getInstance().addNoticeSimple("跨服战预选赛奖励",
							CrossServerContestView.callBuildRewardMessage(fightUi, false), 77,
							GameData.getServerTime(), MessageManager2.TYPE_PUBLIC);
				}
			}
		} else if (act == 959) {//跨服战1V1决赛结果
			Log.d("NN", strData + "============跨服1v1决赛结果");
			JSONArray jArray = new JSONArray(strData);
			// Expected fields: [0] area index, [1] a seven-field champion record stored whole for
			// that area.
			if (jArray != null && jArray.length() > 0) {
				if (GameData.getInstance().champions == null) {
					GameData.getInstance().champions = new String[4][];
				}
				// The area index must be 0 to 3, matching the four-entry result table and
				// areaNames.
				if (jArray.optInt(0) >= 0 && jArray.optInt(0) < 4) {
						JSONArray l1 = jArray.optJSONArray(1);
						if (l1 != null && l1.length() >= 7) {
							String[] cityinfolist = {l1.optString(0), l1.optString(1),
									l1.optString(2), l1.optString(3),
									l1.optString(4), l1.optString(5),
									l1.optString(6),};

							GameData.getInstance().champions[jArray.optInt(0)] = cityinfolist;
							String[][] tips = TipPanel.entries;
							for (int i = 0; tips != null && i < tips.length; i++) {
								if (GameUtil.toInt(tips[i][0]) == 133) {
									// Tip 133 has its (1) token replaced by record field 1 and its
									// (2) token by the area's name; only the first matching tip is
									// used.
									String msg = GameUtil.replaceToken(GameUtil.replaceToken(tips[i][1], "(1)", cityinfolist[1]), "(2)", CrossServerContestView.areaNames[jArray.optInt(0)]);
									CityScene w = CityScene.getInstance();
									if (w != null) {
										w.addScrollInfo(msg);
									}
									break;
								}
							}
						}
				}
			}
		} else if (act == 958) {//跨服战1V1决赛战斗结果
			Log.d("NN", strData + "============跨服1v1决赛战斗结果");
			JSONArray jArray = new JSONArray(strData);
			// Expected fields: [0] area, [1] and [4] the two sides' values matched against column
			// 0 of knockout rows, [7] winner code where 1 picks the side at [1] and 2 the side at
			// [4]; entries from 1 onward are copied into the seven-slot record.
			if (jArray != null && jArray.length() >= 7) {
				if (GameData.getInstance().guessHistory == null) {
					GameData.getInstance().guessHistory = new String[4][3][][];
				}
				String[] cityinfolist = new String[7];
				for (int j = 1; j < jArray.length(); j++) {
					cityinfolist[j - 1] = jArray.optString(j);
				}
				// Final-stage results append to slot 2 of the area's guess history; 956 and 954
				// use slots 1 and 0.
				GameData.getInstance().guessHistory[jArray.optInt(0)][2] =
						CommonUtil.appendRow(GameData.getInstance().guessHistory[jArray.optInt(0)][2], cityinfolist);
				if (jArray.optInt(0) == fightUi.curArea) {//(战斗结果放在 2 中)
					for (int i = 0; GameData.getInstance().knockoutData != null && GameData.getInstance().knockoutData[fightUi.curArea] != null &&
							GameData.getInstance().knockoutData[fightUi.curArea][2] != null && i < GameData.getInstance().knockoutData[fightUi.curArea][2].length; i++) {
						if (GameData.getInstance().knockoutData[fightUi.curArea][2] != null && GameData.getInstance().knockoutData[fightUi.curArea][2][i] != null) {
							// The first knockout row whose column 0 equals the winning side's
							// value gets column 9 incremented, so "2" becomes "3"; the semifinal
							// and quarter handlers use columns 8 and 7.
							if (((Integer.parseInt(GameData.getInstance().knockoutData[fightUi.curArea][2][i][0]) == jArray.optInt(1)) && (jArray.optInt(7) == 1)) ||
									((Integer.parseInt(GameData.getInstance().knockoutData[fightUi.curArea][2][i][0]) == jArray.optInt(4)) && (jArray.optInt(7) == 2))) {
								GameData.getInstance().knockoutData[fightUi.curArea][2][i][9] = (Integer.parseInt(GameData.getInstance().knockoutData[fightUi.curArea][2][i][9]) + 1) + "";

								break;
							}
						}
					}

					if ((CrossServerContestView.instance != null) && (CrossServerContestView.getInstance() != null) &&
							(CityScene.getInstance().state == 77)) {
                        // The final's guess panel is rebuilt only when the view's state is 3,
                        // under the guessList lock, so the old panel is removed before
                        // prepareGuessPanel runs for stage 2.
                        if(fightUi.state == 3 && fightUi.guessList != null) {
                        	synchronized(fightUi.guessList) {
                        		if(fightUi.guessPanel != null) {
                        			fightUi.guessList.removeChild(fightUi.guessPanel);
                        		}
                        		fightUi.prepareGuessPanel(2, true);
                        	}
                        }
					}
				}
			}
		} else if (act == 957) {//跨服战1V1决赛名单
			Log.d("NN", strData + "============跨服1v1决赛名单");
			JSONArray jArray = new JSONArray(strData);
			// Expected fields: [0] area, [1] groups of member rows that need at least ten fields
			// each.
			if (jArray != null && jArray.length() > 0) {
				if (GameData.getInstance().knockoutData == null) {
					GameData.getInstance().knockoutData = new String[4][3][][];
				}

				JSONArray l1 = jArray.optJSONArray(1);
				String[][] temphuluList = new String[2][];
				int huluPos = 0;
				// Final entrants take slot indices from 12 up, after 0 to 7 for the eight and 8 to
				// 11 for the four; the index counts across groups, so the second member of the
				// first group goes to 13.
				int queueIndex = 12;
				if (l1 != null && l1.length() > 0) {
					for (int hulu = 0; hulu < l1.length(); hulu++) {
						JSONArray l11 = l1.optJSONArray(hulu);
						for (int member = 0; l11 != null && l11.length() > 0 && member < l11.length(); member++) {
							JSONArray l111 = l11.optJSONArray(member);//个人信息
							if (l111 != null && l111.length() >= 10) {
								temphuluList[huluPos] = new String[]{
										l111.optString(0), l111.optString(1),
										l111.optString(2), l111.optString(3),
										l111.optString(4), l111.optString(5),
										l111.optString(6), l111.optString(7),
										l111.optString(8), l111.optString(9),};
								//更新队列状态
								if(fightUi.curArea == jArray.optInt(0)){
									// For the area on screen with the view open, the entrant's
									// guess slot is marked and the status text is written only
									// when the view's state is not 2; in every other case the text
									// is written.
									if ((CrossServerContestView.instance != null) && (CrossServerContestView.getInstance() != null) &&
											(CityScene.getInstance().state == 77)) {
										fightUi.markGuessSlot(l111.optInt(0));
										if(fightUi.state != 2) {
											CrossServerContestView.slotStatuses[jArray.optInt(0)][queueIndex] = l111.optString(1);
										}
									} else {
										CrossServerContestView.slotStatuses[jArray.optInt(0)][queueIndex] = l111.optString(1);
									}
								}else{
									CrossServerContestView.slotStatuses[jArray.optInt(0)][queueIndex] = l111.optString(1);
								}
								// Column 0 of the member row goes into areaRoundTypes, the same
								// column the result handlers match winners against.
								CrossServerContestView.areaRoundTypes[jArray.optInt(0)][queueIndex] = l111.optInt(0);
							} else {
								// A short or missing member row still takes its position, as a
								// null entry with the placeholder status text and type 0.
								temphuluList[huluPos] = null;
								CrossServerContestView.slotStatuses[jArray.optInt(0)][queueIndex] = "空";
								CrossServerContestView.areaRoundTypes[jArray.optInt(0)][queueIndex] = 0;
							}
							queueIndex++;
							huluPos++;
						}
					}
				}
				// The final list replaces slot 2 of the area's knockout data as a whole, so
				// entrants from an earlier push are dropped.
				GameData.getInstance().knockoutData[jArray.optInt(0)][2] = temphuluList;
			}
		} else if (act == 956) {//跨服战1V1四强战斗结果
			Log.d("NN", strData + "============跨服1v1四强战斗结果");
			JSONArray jArray = new JSONArray(strData);
			// Same layout as the final's result; it appends to history slot 1 and bumps column 8
			// of stage 1 rows.
			if (jArray != null && jArray.length() >= 7) {
				if (GameData.getInstance().guessHistory == null) {
					GameData.getInstance().guessHistory = new String[4][3][][];
				}
				String[] cityinfolist = new String[7];
				for (int j = 1; j < jArray.length(); j++) {
					cityinfolist[j - 1] = jArray.optString(j);
				}
				GameData.getInstance().guessHistory[jArray.optInt(0)][1] =
						CommonUtil.appendRow(GameData.getInstance().guessHistory[jArray.optInt(0)][1], cityinfolist);
				if (jArray.optInt(0) == fightUi.curArea) {//(战斗结果放在 1 中)
					for (int i = 0; GameData.getInstance().knockoutData != null && GameData.getInstance().knockoutData[fightUi.curArea] != null &&
							GameData.getInstance().knockoutData[fightUi.curArea][1] != null && i < GameData.getInstance().knockoutData[fightUi.curArea][1].length; i++) {
						if (GameData.getInstance().knockoutData[fightUi.curArea][1] != null && GameData.getInstance().knockoutData[fightUi.curArea][1][i] != null) {
							if (((Integer.parseInt(GameData.getInstance().knockoutData[fightUi.curArea][1][i][0]) == jArray.optInt(1)) && (jArray.optInt(7) == 1)) ||
									((Integer.parseInt(GameData.getInstance().knockoutData[fightUi.curArea][1][i][0]) == jArray.optInt(4)) && (jArray.optInt(7) == 2))) {
								GameData.getInstance().knockoutData[fightUi.curArea][1][i][8] = (Integer.parseInt(GameData.getInstance().knockoutData[fightUi.curArea][1][i][8]) + 1) + "";
								break;
							}
						}
					}

					// 更新这个位置为战斗中
					if (CrossServerContestView.slotStatuses != null && CrossServerContestView.slotStatuses[fightUi.curArea] != null && CrossServerContestView.slotStatuses[fightUi.curArea].length > 13) {
						CrossServerContestView.slotStatuses[fightUi.curArea][12] = "激战中";
						CrossServerContestView.slotStatuses[fightUi.curArea][13] = "激战中";
					}

					if ((CrossServerContestView.instance != null) && (CrossServerContestView.getInstance() != null) &&
							(CityScene.getInstance().state == 77)) {
						// Redrawn only when showResultInfo is set, for stage 1 with a false flag,
						// whereas the final's redraw depends on state 3.
						if (fightUi.showResultInfo && jArray.optInt(0) == fightUi.curArea && fightUi.guessList != null) {
							synchronized (fightUi.guessList) {
								if (fightUi.guessPanel != null) {
									fightUi.guessList.removeChild(fightUi.guessPanel);
								}
								fightUi.prepareGuessPanel(1, false);
							}
						}
					}
				}
			}
		} else if (act == 955) {//跨服战1V1四强名单
			Log.d("NN", strData + "============跨服1v1四强名单");
			JSONArray jArray = new JSONArray(strData);

			if (jArray != null && jArray.length() > 0) {
				if (GameData.getInstance().knockoutData == null) {
					GameData.getInstance().knockoutData = new String[4][3][][];
				}
				// Rebuilt while holding the knockoutData lock; the semifinal list holds four
				// entries on slot indices 8 to 11 and marks slots through markSemifinalGuessSlot.
				synchronized (GameData.getInstance().knockoutData) {
					JSONArray l1 = jArray.optJSONArray(1);
					String[][] temphuluList = new String[4][];
					int huluPos = 0;
					int queueIndex = 8;
					if (l1 != null && l1.length() > 0) {
						for (int hulu = 0; hulu < l1.length(); hulu++) {
							JSONArray l11 = l1.optJSONArray(hulu);
							for (int member = 0; l11 != null && l11.length() > 0 && member < l11.length(); member++) {
								JSONArray l111 = l11.optJSONArray(member);//个人信息
								if (l111 != null && l111.length() >= 10) {
									temphuluList[huluPos] = new String[]{
											l111.optString(0), l111.optString(1),
											l111.optString(2), l111.optString(3),
											l111.optString(4), l111.optString(5),
											l111.optString(6), l111.optString(7),
											l111.optString(8), l111.optString(9),};
									//更新队列状态
									if(fightUi.curArea == jArray.optInt(0)){
										if ((CrossServerContestView.instance != null) && (CrossServerContestView.getInstance() != null) &&
												(CityScene.getInstance().state == 77)) {
											fightUi.markSemifinalGuessSlot(l111.optInt(0));
											if(fightUi.state != 2) {
												CrossServerContestView.slotStatuses[jArray.optInt(0)][queueIndex] = l111.optString(1);
											}
										} else {
											CrossServerContestView.slotStatuses[jArray.optInt(0)][queueIndex] = l111.optString(1);
										}
									}else{
										CrossServerContestView.slotStatuses[jArray.optInt(0)][queueIndex] = l111.optString(1);
									}

									CrossServerContestView.areaRoundTypes[jArray.optInt(0)][queueIndex] = l111.optInt(0);
								} else {
									temphuluList[huluPos] = null;
									CrossServerContestView.slotStatuses[jArray.optInt(0)][queueIndex] = "空";
									CrossServerContestView.areaRoundTypes[jArray.optInt(0)][queueIndex] = 0;
								}
								queueIndex++;
								huluPos++;
							}
						}
					}
					// Slot 1 of the area's knockout data is replaced wholesale by this push.
					GameData.getInstance().knockoutData[jArray.optInt(0)][1] = temphuluList;
				}
			}
		} else if (act == 954) {//跨服战1V1八强战斗结果
			Log.d("NN", strData + "============跨服1v1八强战斗结果");
			JSONArray jArray = new JSONArray(strData);
			// Quarter results use history slot 0 and bump column 7 of stage 0 rows.
			if (jArray != null && jArray.length() >= 7) {
				if (GameData.getInstance().guessHistory == null) {
					GameData.getInstance().guessHistory = new String[4][3][][];
				}
				String[] cityinfolist = new String[7];
				for (int j = 1; j < jArray.length(); j++) {
					cityinfolist[j - 1] = jArray.optString(j);
				}

				//更新竞猜结果
				for (int i = 0; GameData.getInstance().knockoutData != null && GameData.getInstance().knockoutData[fightUi.curArea] != null &&
						GameData.getInstance().knockoutData[fightUi.curArea][0] != null && i < GameData.getInstance().knockoutData[fightUi.curArea][0].length; i++) {
					// The stage 0 rows searched belong to fightUi.curArea, the area on screen.
					if (GameData.getInstance().knockoutData[fightUi.curArea][0] != null && GameData.getInstance().knockoutData[fightUi.curArea][0][i] != null) {
						if (((Integer.parseInt(GameData.getInstance().knockoutData[fightUi.curArea][0][i][0]) == jArray.optInt(1)) && (jArray.optInt(7) == 1)) ||
								((Integer.parseInt(GameData.getInstance().knockoutData[fightUi.curArea][0][i][0]) == jArray.optInt(4)) && (jArray.optInt(7) == 2))) {
							GameData.getInstance().knockoutData[fightUi.curArea][0][i][7] = (Integer.parseInt(GameData.getInstance().knockoutData[fightUi.curArea][0][i][7]) + 1) + "";
							break;
						}
					}
				}

				GameData.getInstance().guessHistory[jArray.optInt(0)][0] =
						CommonUtil.appendRow(GameData.getInstance().guessHistory[jArray.optInt(0)][0], cityinfolist);

				// 更新这个位置为战斗中
				if (jArray.optInt(0) == fightUi.curArea && CrossServerContestView.slotStatuses != null && CrossServerContestView.slotStatuses[fightUi.curArea] != null &&
						CrossServerContestView.slotStatuses[fightUi.curArea].length > 13) {
					// All four quarter slots, 8 to 11, take the in-battle text when the result is
					// for the viewed area.
					CrossServerContestView.slotStatuses[fightUi.curArea][8] = "激战中";
					CrossServerContestView.slotStatuses[fightUi.curArea][9] = "激战中";
					CrossServerContestView.slotStatuses[fightUi.curArea][10] = "激战中";
					CrossServerContestView.slotStatuses[fightUi.curArea][11] = "激战中";
				}

				if ((CrossServerContestView.instance != null) && (CrossServerContestView.getInstance() != null) &&
						(CityScene.getInstance().state == 77)) {
					if (fightUi.showResultInfo && jArray.optInt(0) == fightUi.curArea && fightUi.guessList != null) {
						synchronized (fightUi.guessList) {
							if (fightUi.guessPanel != null) {
								fightUi.guessList.removeChild(fightUi.guessPanel);
							}
							fightUi.prepareGuessPanel(0, false);
						}
					}
				}
			}
		} else if (act == 953) {//跨服战1V1八强名单
			Log.d("NN", strData + "============跨服1v1八强名单");
			JSONArray jArray = new JSONArray(strData);
			if (jArray != null && jArray.length() > 0) {
				if (GameData.getInstance().knockoutData == null) {
					GameData.getInstance().knockoutData = new String[4][3][][];
				}

				// With the view open on this area, rankRows is cleared here and refilled in the
				// loop below with the first seven columns of each valid member row; column 6 of
				// those rows is where 966 adds bet amounts.
				if ((CrossServerContestView.instance != null) && (CrossServerContestView.getInstance() != null) &&
						(CityScene.getInstance().state == 77) && (jArray.optInt(0) == fightUi.curArea)) {
					fightUi.rankRows = null;
				}

				synchronized (GameData.getInstance().knockoutData) {
					JSONArray l1 = jArray.optJSONArray(1);
					String[][] temphuluList = new String[8][];
					int huluPos = 0;
					// The eight list starts at slot index 0 and runs through 7.
					int queueIndex = 0;
					if (l1 != null && l1.length() > 0) {
						for (int hulu = 0; hulu < l1.length(); hulu++) {
							JSONArray l11 = l1.optJSONArray(hulu);
							for (int member = 0; l11 != null && l11.length() > 0 && member < l11.length(); member++) {
								JSONArray l111 = l11.optJSONArray(member);//个人信息
								if (l111 != null && l111.length() >= 10) {
									temphuluList[huluPos] = new String[]{
											l111.optString(0), l111.optString(1),
											l111.optString(2), l111.optString(3),
											l111.optString(4), l111.optString(5),
											l111.optString(6), l111.optString(7),
											l111.optString(8), l111.optString(9),};
									//更新队列状态
									CrossServerContestView.slotStatuses[jArray.optInt(0)][queueIndex] = l111.optString(1);
									CrossServerContestView.areaRoundTypes[jArray.optInt(0)][queueIndex] = l111.optInt(0);

									if ((CrossServerContestView.instance != null) && (CrossServerContestView.getInstance() != null) &&
											(CityScene.getInstance().state == 77) && (jArray.optInt(0) == fightUi.curArea)) {
										String[] rd = {l111.optString(0), l111.optString(1),
												l111.optString(2), l111.optString(3),
												l111.optString(4), l111.optString(5),
												l111.optString(6),};
										fightUi.rankRows = CommonUtil.appendRow(fightUi.rankRows, rd);
									}
								} else {
									temphuluList[huluPos] = null;
									CrossServerContestView.slotStatuses[jArray.optInt(0)][queueIndex] = "空";
									CrossServerContestView.areaRoundTypes[jArray.optInt(0)][queueIndex] = 0;
								}
								queueIndex++;
								huluPos++;
							}
						}
					}
					// Slot 0 of the area's knockout data is replaced wholesale by this push.
					GameData.getInstance().knockoutData[jArray.optInt(0)][0] = temphuluList;
				}
			}
		} else if (act == 952) {//跨服战-1v1预选赛有淘汰者
			Log.d("NN", strData + "============跨服1v1预选赛有淘汰者");
			JSONArray jArray = new JSONArray(strData);
			if (jArray != null && jArray.length() > 0) {
				// Field [1] is compared to the player's id; a match zeroes the player's points and
				// any other value is ignored.
				if (jArray.optInt(1) == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
					GameData.getInstance().teamRoles[GameData.selfIndex].points = 0;//您已被淘汰
				}
			}
		} else if (act == 966) {//有下注
			Log.d("NN", strData + "==============有下注");

			JSONArray jArray = new JSONArray(strData);
			// Expected fields: [0] matched to column 0 of rankRows, [1] amount added to column 6
			// of the first matching row, so 200 plus 50 gives "250"; nothing changes while the
			// view is closed.
			if (jArray != null && jArray.length() >= 2) {
				if ((CrossServerContestView.instance != null) && (CrossServerContestView.getInstance() != null) &&
						(CityScene.getInstance().state == 77)) {
					for (int j = 0; fightUi.rankRows != null && j < fightUi.rankRows.length; j++) {
						if (jArray.optInt(0) == GameUtil.toInt(fightUi.rankRows[j][0])) {
							fightUi.rankRows[j][6] = (GameUtil.toInt(fightUi.rankRows[j][6]) + jArray.optInt(1)) + "";
							break;
						}
					}
				}
			}
		} else if (act == 951) {//收到推送战斗结果
			Log.d("NN", strData + "===============收到推送战斗结果");
			JSONArray jArray = new JSONArray(strData);
			if (jArray != null && jArray.length() >= 5) {
				// The five fields are kept as strings in their pushed order.
				String[] cityinfolist = new String[5];
				cityinfolist[0] = jArray.optString(0);
				cityinfolist[1] = jArray.optString(1);
				cityinfolist[2] = jArray.optString(2);
				cityinfolist[3] = jArray.optString(3);
				cityinfolist[4] = jArray.optString(4);
				// Result code 1 adds 5 points and code 2 subtracts 10; any other code leaves
				// points unchanged. For example, a win then a loss nets -5. The code is field 3,
				// as in 3104's records and BattleResultPanel; field 4 is the log id.
				if (Integer.parseInt(jArray.optString(3)) == 1) {
					GameData.getInstance().teamRoles[GameData.selfIndex].points += 5;
				} else if (Integer.parseInt(jArray.optString(3)) == 2) {
					GameData.getInstance().teamRoles[GameData.selfIndex].points -= 10;
				}
				// Each result is appended to battleResults through the view's static appendRow.
				GameData.getInstance().battleResults = CrossServerContestView.appendRow(GameData.getInstance().battleResults, cityinfolist);
			}
			// The result list is rebuilt after every 951 push, even one too short to record.
			fightUi.createResultList();
		}
		} catch (Exception ede) {
			ede.printStackTrace();
		}
	}
}
