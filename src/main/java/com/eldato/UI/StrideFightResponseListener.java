/*
 * Handles text replies to the cross-server contest requests of a CrossServerContestView, choosing
 * its work from the event code passed to onText. On success (msgId 0), each event parses its JSON
 * or plain-text body into fields of the owner view, the shared GameData singleton or static tables
 * on CrossServerContestView, and then asks the view to refresh. On failure, it shows the error
 * text unless CityScene's handler takes it. The fields mode, opponentId and round are assigned
 * outside this class and decide how some replies are filed. Every path except a handled network
 * error ends by clearing the owner's waitingResponse flag, including when parsing throws.
 */
package com.eldato.UI;

import android.util.Log;

import java.lang.reflect.Array;

import org.json.JSONArray;

import com.eldato.engine.GameUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;

/**
 * Nothing in this class assigns mode, opponentId or round, so each stays 0 until the caller sets
 * it before the request whose reply it shapes.
 */
class StrideFightResponseListener implements TextListener {
	final CrossServerContestView owner;
	/**
	 * For a 3105 reply, 1 refreshes the bracket. 2 builds the battle report and, when another area
	 * is on screen, files the data under joinedArea. Any other value stores the data without
	 * either step.
	 */
	int mode;
	/**
	 * Copied into the record built for a 3102 reply.
	 */
	int opponentId;
	/**
	 * Index 0..2 into the second dimension of guessHistory, which a 3106 reply fills. It is also
	 * passed on to prepareGuessPanel.
	 */
	int round;

	StrideFightResponseListener(CrossServerContestView crossServerContestView) {
		this.owner = crossServerContestView;
	}

	@Override
	public void onText(int event, int msgId, String text) {
		try {
			// Logs the last request text kept for this event in NetRequest.lastMessages, together
			// with the result code and raw body, before any handling.
			DebugLog.verboseCall(CrossServerContestView.logTag, "HttpListener_StridServerFightUI", "联网监听"
					+ "act=" + NetRequest.lastMessages.get(event) + ",result="
					+ msgId + ",strData=" + text);
			// Zero means success. Any other msgId goes to the error branch at the end.
			if (msgId == 0) {
				if (event == 3102) {
					BattleRecord2 battleRecord2 = new BattleRecord2();
					battleRecord2.score = this.opponentId;
					// The body must be a bare integer. Non-numeric text throws
					// NumberFormatException, and the catch then clears waitingResponse without
					// showing any message.
					battleRecord2.round = Integer.parseInt(text);
					battleRecord2.finished = false;
					battleRecord2.turn = this.owner.guessTurn;
					battleRecord2.surrendered = false;
					battleRecord2.damage = this.owner.curArea;
					// The result replaces the static guessRecords, so the new record is visible to
					// every view, not only this owner.
					CrossServerContestView.guessRecords = CrossServerContestView.callPrependRecord(
							CrossServerContestView.guessRecords, battleRecord2);
					MessageBox.show("提示", "竞猜成功", null);
				} else if (event == 3109) {
					this.owner.requestBattleResult(true);
					// Sets slot 1 of the own role's partnerList to 1. The claim button then
					// switches to its mirrored images, and function 77 is hidden on the current
					// PowerPanel.
					GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[1] = 1;
					this.owner.claimRewardButton
							.setPressedImage(this.owner.buttonPressedMirroredImage);
					this.owner.claimRewardButton
							.setImage(this.owner.buttonMirroredImage);
					PowerPanel.getCurrent()
							.setFunctionVisible(77, false);
					MessageBox.show("提示", "奖励领取成功", null);
				} else if (event == 3112) {
					Log.d("NN", "=============" + text);
					// The whole reply array goes to applyData with no checks here.
					this.owner.applyData(new JSONArray(text));
				} else if (event == 3103) {
					JSONArray ja2 = new JSONArray(text);
					// Old rows are dropped only when the reply has entries. An empty array keeps
					// the previous rankRows, yet showRanking is still set below.
					if (ja2 != null && ja2.length() > 0) {
						this.owner.rankRows = null;
						for (int i = 0; i < ja2.length(); i++) {
							JSONArray ja1 = ja2.optJSONArray(i);
							// Rows with fewer than seven entries are skipped, and entries past
							// index 6 are ignored.
							if (ja1 != null && ja1.length() >= 7) {
								String[] row = new String[7];
								row[0] = ja1.optString(0);
								row[1] = ja1.optString(1);
								row[2] = ja1.optString(2);
								row[3] = ja1.optString(3);
								row[4] = ja1.optString(4);
								row[5] = ja1.optString(5);
								row[6] = ja1.optString(6);
								this.owner.rankRows = GameUtil.append(
										this.owner.rankRows, row);
							}
						}
					}
					this.owner.showRanking = true;
				} else if (event == 3104) {
					JSONArray ja = new JSONArray(text);
					Log.d("NN", "============积分排行===" + ja.toString());
					if (ja != null && ja.length() > 0) {
						// Four slots, one per area indexed by curArea, so curArea has to lie in
						// 0..3.
						if (GameData.getInstance().prelimRanks == null) {
							GameData.getInstance().prelimRanks = new String[4][][];
						}
						// Element 0 holds this area's groups followed by a trailing count. Element
						// 1 holds the player's own battle list.
						JSONArray ja1 = ja.optJSONArray(0);
						if (ja1 != null && ja1.length() > 0) {
							// The rebuild of this area's rows and its score both happen while
							// holding the prelimRanks monitor.
							synchronized (GameData.getInstance().prelimRanks) {
								GameData.getInstance().prelimRanks[this.owner.curArea] = null;
								// the last element holds the area's score, not a group
								for (int j = 0; j < ja1.length() - 1; j++) {
									JSONArray ja2 = ja1.optJSONArray(j);
									for (int k = 0; ja2 != null && ja2.length() > 0 && k < ja2.length(); k++) {
										JSONArray ja3 = ja2.optJSONArray(k);
										if (ja3 != null && ja3.length() > 3) {
											String[] array = new String[4];
											array[0] = ja3.optString(0);
											array[1] = ja3.optString(1);
											array[2] = ja3.optString(2);
											array[3] = ja3.optString(3);
											// When the row's first field equals the own role id,
											// position becomes the 1-based index inside its group,
											// so the third row of a group gives 3. Points take the
											// row's fourth field.
											if (ja3.optInt(0) == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
												GameData.getInstance().teamRoles[GameData.selfIndex].position = k + 1;
												GameData.getInstance().teamRoles[GameData.selfIndex].points = ja3.optInt(3);
											}
											// Rows from all groups are appended into one flat list
											// for the area.
											GameData.getInstance().prelimRanks[this.owner.curArea] = GameUtil
													.append(GameData.getInstance().prelimRanks[this.owner.curArea], array);
										}
									}
								}
								if (GameData.getInstance().remainingCounts == null) {
									GameData.getInstance().remainingCounts = new int[4];
								}
								// The trailing element is stored for the area, so a reply like
								// [[g0],[g1],7] stores 7.
								GameData.getInstance().remainingCounts[this.owner.curArea] = ja1
										.optInt(ja1.length() - 1);
							}
						}
						JSONArray ja2 = ja.optJSONArray(1);
						if (ja2 != null && ja2.length() > 0) {
							GameData.getInstance().battleResults = null;
							// Points restart at 50 and then move with each row's fourth field: 1
							// adds 5, 2 subtracts 10, anything else changes nothing. Rows marked
							// 1, 1, 2 give 50 + 5 + 5 - 10 = 50. This overwrites the points taken
							// from the group rows above.
							GameData.getInstance().teamRoles[GameData.selfIndex].points = 50;
							for (int l = 0; l < ja2.length(); l++) {
								JSONArray ja3 = ja2.optJSONArray(l);
								if (ja3 != null && ja3.length() >= 5) {
									String[] array = new String[5];
									array[0] = ja3.optString(0);
									array[1] = ja3.optString(1);
									array[2] = ja3.optString(2);
									array[3] = ja3.optString(3);
									array[4] = ja3.optString(4);
									// A non-numeric fourth field throws here, which abandons the
									// rest of the reply.
									if (Integer.parseInt(ja3.optString(3)) == 1) {
										GameData.getInstance().teamRoles[GameData.selfIndex].points += 5;
									} else if (Integer.parseInt(ja3
											.optString(3)) == 2) {
										GameData.getInstance().teamRoles[GameData.selfIndex].points -= 10;
									}
									GameData.getInstance().battleResults = GameUtil.appendRow(
											GameData.getInstance().battleResults, array);
								}
							}
							// Runs only when battle rows arrived.
							this.owner.updateSlotStatus();
						}
					}
				} else if (event == 3105) {
					Log.d("NN", "淘汰赛数据==============" + text);
					JSONArray ja = new JSONArray(text);
					// Nothing is stored unless element 0 is a non-empty array.
					if (ja != null && ja.length() >= 0 && ja.optJSONArray(0) != null
							&& ja.optJSONArray(0).length() > 0) {
						// In mode 2, when another area is on screen, the reply describes the
						// player's own area. It is stored under joinedArea, and knockoutData is not
						// reset.
						if (this.mode == 2 && this.owner.curArea != this.owner.role.joinedArea) {
							// viewing another area: the data belongs to the player's own area
							JSONArray itemsA = ja.optJSONArray(0);
							if (itemsA == null || itemsA.length() <= 0) {
								GameData.getInstance().knockoutData[this.owner.role.joinedArea][0] = null;
							} else {
								// Round one holds eight rows, round two four and the final two.
								// The index l runs across all inner groups, so a reply with more
								// rows overruns tmpB and ends in the catch. A short row leaves a
								// null slot, so later rows keep their positions.
								String[][] tmpB = new String[8][];
								int l = 0;
								for (int j = 0; j < itemsA.length(); j++) {
									JSONArray ja2 = itemsA.optJSONArray(j);
									for (int k3 = 0; ja2 != null && k3 < ja2.length(); k3++) {
										JSONArray ja3 = ja2.optJSONArray(k3);
										if (ja3 != null && ja3.length() >= 10) {
											String[] row = new String[10];
											row[0] = ja3.optString(0);
											row[1] = ja3.optString(1);
											row[2] = ja3.optString(2);
											row[3] = ja3.optString(3);
											row[4] = ja3.optString(4);
											row[5] = ja3.optString(5);
											row[6] = ja3.optString(6);
											row[7] = ja3.optString(7);
											row[8] = ja3.optString(8);
											row[9] = ja3.optString(9);
											tmpB[l] = row;
										} else {
											tmpB[l] = null;
										}
										l++;
									}
								}
								GameData.getInstance().knockoutData[this.owner.role.joinedArea][0] = tmpB;
							}
							// Element 1 is round two, element 2 the final and element 3 the
							// champion row.
							itemsA = ja.optJSONArray(1);
							if (itemsA == null || itemsA.length() <= 0) {
								GameData.getInstance().knockoutData[this.owner.role.joinedArea][1] = null;
							} else {
								String[][] tmpB = new String[4][];
								int l = 0;
								for (int j = 0; j < itemsA.length(); j++) {
									JSONArray ja2 = itemsA.optJSONArray(j);
									for (int k3 = 0; ja2 != null && k3 < ja2.length(); k3++) {
										JSONArray ja3 = ja2.optJSONArray(k3);
										if (ja3 != null && ja3.length() >= 10) {
											String[] row = new String[10];
											row[0] = ja3.optString(0);
											row[1] = ja3.optString(1);
											row[2] = ja3.optString(2);
											row[3] = ja3.optString(3);
											row[4] = ja3.optString(4);
											row[5] = ja3.optString(5);
											row[6] = ja3.optString(6);
											row[7] = ja3.optString(7);
											row[8] = ja3.optString(8);
											row[9] = ja3.optString(9);
											tmpB[l] = row;
										} else {
											tmpB[l] = null;
										}
										l++;
									}
								}
								GameData.getInstance().knockoutData[this.owner.role.joinedArea][1] = tmpB;
							}
							itemsA = ja.optJSONArray(2);
							if (itemsA == null || itemsA.length() <= 0) {
								GameData.getInstance().knockoutData[this.owner.role.joinedArea][2] = null;
							} else {
								String[][] tmpB = new String[2][];
								int l = 0;
								for (int j = 0; j < itemsA.length(); j++) {
									JSONArray ja2 = itemsA.optJSONArray(j);
									for (int k3 = 0; ja2 != null && k3 < ja2.length(); k3++) {
										JSONArray ja3 = ja2.optJSONArray(k3);
										if (ja3 != null && ja3.length() >= 10) {
											String[] row = new String[10];
											row[0] = ja3.optString(0);
											row[1] = ja3.optString(1);
											row[2] = ja3.optString(2);
											row[3] = ja3.optString(3);
											row[4] = ja3.optString(4);
											row[5] = ja3.optString(5);
											row[6] = ja3.optString(6);
											row[7] = ja3.optString(7);
											row[8] = ja3.optString(8);
											row[9] = ja3.optString(9);
											tmpB[l] = row;
										} else {
											tmpB[l] = null;
										}
										l++;
									}
								}
								GameData.getInstance().knockoutData[this.owner.role.joinedArea][2] = tmpB;
							}
							// Allocated lazily with one champion row per area.
							if (GameData.getInstance().champions == null) {
								GameData.getInstance().champions = new String[4][];
							}
							JSONArray ja5 = ja.optJSONArray(3);
							if (ja5 != null && ja5.length() >= 7) {
								String[] row = new String[7];
								row[0] = ja5.optString(0);
								row[1] = ja5.optString(1);
								row[2] = ja5.optString(2);
								row[3] = ja5.optString(3);
								row[4] = ja5.optString(4);
								row[5] = ja5.optString(5);
								row[6] = ja5.optString(6);
								GameData.getInstance().champions[this.owner.role.joinedArea] = row;
							}
							// The report is built for the player's own area, not for curArea.
							CrossServerContestView.callBuildBattleReport(this.owner,
									this.owner.role.getId(),
									this.owner.role.joinedArea);
						} else {
							// Unlike the branch above, this one recreates knockoutData as a fresh
							// 4×3 array, which drops the earlier data of every area, not only
							// curArea.
							this.owner.rankRows = null;
							GameData.getInstance().knockoutData = (String[][][][]) Array
									.newInstance(String[][].class,
											new int[] { 4, 3 });
							JSONArray itemsB = ja.optJSONArray(0);
							if (itemsB == null || itemsB.length() <= 0) {
								GameData.getInstance().knockoutData[this.owner.curArea][0] = null;
							} else {
								String[][] tmpB = new String[8][];
								int l = 0;
								for (int j = 0; j < itemsB.length(); j++) {
									JSONArray ja2 = itemsB.optJSONArray(j);
									for (int k3 = 0; ja2 != null && k3 < ja2.length(); k3++) {
										JSONArray ja3 = ja2.optJSONArray(k3);
										if (ja3 != null && ja3.length() >= 10) {
											String[] row = new String[10];
											row[0] = ja3.optString(0);
											row[1] = ja3.optString(1);
											row[2] = ja3.optString(2);
											row[3] = ja3.optString(3);
											row[4] = ja3.optString(4);
											row[5] = ja3.optString(5);
											row[6] = ja3.optString(6);
											row[7] = ja3.optString(7);
											row[8] = ja3.optString(8);
											row[9] = ja3.optString(9);
											// Round-one slots 0..7 of the static tables copy this
											// row's second and first fields. A short row resets
											// its slot to the fixed placeholder text and 0.
											CrossServerContestView.slotStatuses[this.owner.curArea][l] = ja3
													.optString(1);
											CrossServerContestView.areaRoundTypes[this.owner.curArea][l] = ja3
													.optInt(0);
											tmpB[l] = row;
											// Only round-one rows feed rankRows.
											String[] rankRow = new String[7];
											rankRow[0] = ja3.optString(0);
											rankRow[1] = ja3.optString(1);
											rankRow[2] = ja3.optString(2);
											rankRow[3] = ja3.optString(3);
											rankRow[4] = ja3.optString(4);
											rankRow[5] = ja3.optString(5);
											rankRow[6] = ja3.optString(6);
											this.owner.rankRows = GameUtil
													.append(this.owner.rankRows,
															rankRow);
										} else {
											tmpB[l] = null;
											CrossServerContestView.slotStatuses[this.owner.curArea][l] = "空";
											CrossServerContestView.areaRoundTypes[this.owner.curArea][l] = 0;
										}
										l++;
									}
								}
								// Sorting runs once, after all round-one rows are gathered.
								this.owner.rankRows = CrossServerContestView
										.sortByScore(this.owner.rankRows);
								GameData.getInstance().knockoutData[this.owner.curArea][0] = tmpB;
							}
							itemsB = ja.optJSONArray(1);
							if (itemsB == null || itemsB.length() <= 0) {
								GameData.getInstance().knockoutData[this.owner.curArea][1] = null;
							} else {
								String[][] tmpB = new String[4][];
								int l = 0;
								// slots 8..11 hold the second round
								int l3 = 8;
								for (int j = 0; j < itemsB.length(); j++) {
									JSONArray ja2 = itemsB.optJSONArray(j);
									for (int k3 = 0; ja2 != null && k3 < ja2.length(); k3++) {
										JSONArray ja3 = ja2.optJSONArray(k3);
										if (ja3 != null && ja3.length() >= 10) {
											String[] row = new String[10];
											row[0] = ja3.optString(0);
											row[1] = ja3.optString(1);
											row[2] = ja3.optString(2);
											row[3] = ja3.optString(3);
											row[4] = ja3.optString(4);
											row[5] = ja3.optString(5);
											row[6] = ja3.optString(6);
											row[7] = ja3.optString(7);
											row[8] = ja3.optString(8);
											row[9] = ja3.optString(9);
											tmpB[l] = row;
											// l indexes tmpB, while l3 indexes the shared slot
											// tables. For example, the third row of round two has
											// l = 2 and l3 = 10.
											CrossServerContestView.slotStatuses[this.owner.curArea][l3] = ja3
													.optString(1);
											CrossServerContestView.areaRoundTypes[this.owner.curArea][l3] = ja3
													.optInt(0);
										} else {
											tmpB[l] = null;
											CrossServerContestView.slotStatuses[this.owner.curArea][l3] = "空";
											CrossServerContestView.areaRoundTypes[this.owner.curArea][l3] = 0;
										}
										l++;
										l3++;
									}
								}
								GameData.getInstance().knockoutData[this.owner.curArea][1] = tmpB;
							}
							itemsB = ja.optJSONArray(2);
							if (itemsB == null || itemsB.length() <= 0) {
								GameData.getInstance().knockoutData[this.owner.curArea][2] = null;
							} else {
								String[][] tmpB = new String[2][];
								int l = 0;
								// slots 12..13 hold the final
								int l3 = 12;
								for (int j = 0; j < itemsB.length(); j++) {
									JSONArray ja2 = itemsB.optJSONArray(j);
									for (int k3 = 0; ja2 != null && k3 < ja2.length(); k3++) {
										JSONArray ja3 = ja2.optJSONArray(k3);
										if (ja3 != null && ja3.length() >= 10) {
											String[] row = new String[10];
											row[0] = ja3.optString(0);
											row[1] = ja3.optString(1);
											row[2] = ja3.optString(2);
											row[3] = ja3.optString(3);
											row[4] = ja3.optString(4);
											row[5] = ja3.optString(5);
											row[6] = ja3.optString(6);
											row[7] = ja3.optString(7);
											row[8] = ja3.optString(8);
											row[9] = ja3.optString(9);
											tmpB[l] = row;
											// The final's two rows fill slots 12 and 13; a third
											// row would overrun tmpB and end in the catch.
											CrossServerContestView.slotStatuses[this.owner.curArea][l3] = ja3
													.optString(1);
											CrossServerContestView.areaRoundTypes[this.owner.curArea][l3] = ja3
													.optInt(0);
										} else {
											tmpB[l] = null;
											CrossServerContestView.slotStatuses[this.owner.curArea][l3] = "空";
											CrossServerContestView.areaRoundTypes[this.owner.curArea][l3] = 0;
										}
										l++;
										l3++;
									}
								}
								GameData.getInstance().knockoutData[this.owner.curArea][2] = tmpB;
							}
							if (GameData.getInstance().champions == null) {
								GameData.getInstance().champions = new String[4][];
							}
							JSONArray ja5 = ja.optJSONArray(3);
							// The champion row is kept only when it has at least seven fields;
							// otherwise the previous entry for this area stays.
							if (ja5 != null && ja5.length() >= 7) {
								String[] row = new String[7];
								row[0] = ja5.optString(0);
								row[1] = ja5.optString(1);
								row[2] = ja5.optString(2);
								row[3] = ja5.optString(3);
								row[4] = ja5.optString(4);
								row[5] = ja5.optString(5);
								row[6] = ja5.optString(6);
								GameData.getInstance().champions[this.owner.curArea] = row;
							}
							if (this.mode == 1) {
								// Slot statuses are recomputed only when round-one data is
								// present, but the bracket lines are always refreshed in mode 1.
								if (GameData.getInstance().knockoutData != null
										&& GameData.getInstance().knockoutData[this.owner.curArea] != null
										&& GameData.getInstance().knockoutData[this.owner.curArea][0] != null
										&& GameData.getInstance().knockoutData[this.owner.curArea][0].length > 0) {
									this.owner.updateSlotStatus();
								}
								this.owner.refreshBracketLines();
							} else if (this.mode == 2) {
								CrossServerContestView.callBuildBattleReport(this.owner,
										this.owner.role.getId(),
										this.owner.curArea);
							}
						}
					}
				} else if (event == 3106) {
					Log.d("NN",
							"============跨服1v1获取淘汰赛战斗结果========" + text);
					JSONArray ja = new JSONArray(text);
					if (ja != null && ja.length() > 0) {
						// Allocated once as 4 areas × 3 rounds and then reused. Only the cell for
						// curArea and round is cleared below.
						if (GameData.getInstance().guessHistory == null) {
							GameData.getInstance().guessHistory = (String[][][][]) Array
									.newInstance(String[][].class,
											new int[] { 4, 3 });
						}
						GameData.getInstance().guessHistory[this.owner.curArea][this.round] = null;
						for (int j = 0; j < ja.length(); j++) {
							// Each reply element becomes a seven-field row: the first three fields
							// of myRecord, the first three of opponentRecord, then the element as
							// a string. If either record is null, no rows are added and the cell
							// stays null.
							if (this.owner.myRecord != null
									&& this.owner.opponentRecord != null) {
								String[] array1 = new String[] { this.owner.myRecord[0],
										this.owner.myRecord[1],
										this.owner.myRecord[2],
										this.owner.opponentRecord[0],
										this.owner.opponentRecord[1],
										this.owner.opponentRecord[2],
										ja.optString(j) };
								GameData.getInstance().guessHistory[this.owner.curArea][this.round] = GameUtil.append(
										GameData.getInstance().guessHistory[this.owner.curArea][this.round], array1);
							}
						}
						if (this.owner.guessList != null) {
							synchronized (this.owner.guessList) {
								if (this.owner.guessPanel != null) {
									// The last panel is taken out before this match's is built.
									this.owner.guessList.removeChild(this.owner.guessPanel);
								}
							}
						}
						// Round 2 is the only round that passes true.
						if (this.round == 2) {
							this.owner.prepareGuessPanel(this.round, true);
						} else {
							this.owner.prepareGuessPanel(this.round, false);
						}
					}
				} else if (event == 3107) {
					// The raw body goes straight to BattleScreen2. Event 3108 does the same.
					this.owner.battleScreen = new BattleScreen2(this.owner,
							this.owner.getContext(), text);
				} else if (event == 3108) {
					this.owner.battleScreen = new BattleScreen2(this.owner,
							this.owner.getContext(), text);
				} else if (event == 3110) {
					JSONArray ja = new JSONArray(text);
					if (ja != null && ja.length() > 0) {
						// The array is replaced only for a non-empty reply. It is assigned before
						// the loop, so a null inner element throws in the catch and leaves a
						// partly filled array behind.
						this.owner.partnerRoles = new int[ja.length()][];
						for (int k2 = 0; k2 < ja.length(); k2++) {
							JSONArray ja2 = ja.optJSONArray(k2);
							int[] array3 = new int[ja2.length()];
							for (int k3 = 0; k3 < ja2.length(); k3++) {
								array3[k3] = ja2.optInt(k3);
							}
							this.owner.partnerRoles[k2] = array3;
						}
					}
				}
			} else if (CityScene.getInstance() == null
					|| !CityScene.getInstance().handleNetworkError(text)) {
				// Errors for 3106 (knockout battle results) are never shown to the user. They only
				// clear waitingResponse.
				if (event != 3106) {
					// A body starting with java.net is replaced by a fixed message. Any other body
					// is shown as it is.
					if (text.startsWith("java.net")) {
						MessageBox.show("提示", "服务器已关闭，稍后重试!", null);
					} else {
						MessageBox.show("提示", text, null);
					}
				}
			} else {
				return;
			}
			// Reached after a success or after an error message was shown. When NetErrorHandler
			// consumes the error, the method returns above, so waitingResponse keeps its value.
			this.owner.waitingResponse = false;
		} catch (Exception e) {
			// Any exception, whether from JSON parsing, parseInt or an overrun array, still clears
			// waitingResponse. The stack trace is printed and nothing is shown to the user.
			this.owner.waitingResponse = false;
			e.printStackTrace();
		}
	}
}
