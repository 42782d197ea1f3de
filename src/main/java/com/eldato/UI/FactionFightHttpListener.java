/*
 * Handles HTTP responses for the faction fight screen by message type. 2454 loads the rank list
 * and refreshes the screen; 2456 turns the payload into a new FactionBattleView; 2453 applies a
 * record list; 2455 rebuilds the paged records with win and loss counts; 2457 clears the pending
 * view. A status other than 0 goes to the city's network error handler. busy is cleared after each
 * response and on exceptions, except when that handler reports it handled the error.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;

import org.json.JSONArray;

class FactionFightHttpListener implements TextListener {
    /**
     * Copied into the screen only when a 2455 response arrives.
     */
    int pageIndex;
    int pageSize;
    final FactionFightUI fightUi;

    FactionFightHttpListener(FactionFightUI fightUi) {
        this.fightUi = fightUi;
    }

    @Override
    public void onText(int msgType, int statusCode, String responseText) {
        try {
            DebugLog.verboseCall(FactionFightUI.logTag, "HttpListener_FactionFightUI", "联网监听act=" + (String) NetRequest.lastMessages.get(Integer.valueOf(msgType)) + ",result=" + statusCode + ",strData=" + responseText);
            if (statusCode == 0) {
                if (msgType == 2454) {
                    JSONArray rankArray = new JSONArray(responseText);
                    if (rankArray != null) {
                        FactionFightUI.loadRankList(rankArray);

                    }
                    fightUi.refresh();
                } else if (msgType == 2456) {
                    fightUi.battleView = new FactionBattleView(fightUi, fightUi.getContext(), responseText);
                    // The raw payload is cached under "faction" after the view has been created
                    // from it.
                    FactionFightUI.cacheData("faction", responseText);
                } else {
                    JSONArray array;
                    if (msgType == 2453) {
                        array = new JSONArray(responseText);
                        if (array != null) {
                            FactionFightUI.applyRecordList(fightUi, array);
                            // For [5, 8, 12], lastValue becomes 12 and maxIndex 2. An empty array
                            // gives lastValue 0 through optInt and maxIndex -1.
                            fightUi.lastValue = array.optInt(array.length() - 1);
                            fightUi.maxIndex = array.length() - 1;
                        }

                        // listReady is set even when the array adds no rows.
                        fightUi.listReady = true;
                    } else if (msgType == 2455) {
                        array = new JSONArray(responseText);
                        if (array != null) {
                            fightUi.pageIndex = this.pageIndex;
                            fightUi.pageSize = this.pageSize;
                            DebugLog.print(fightUi.pageIndex + "============" + fightUi.pageSize);
                            // records is reallocated at the response length, and any row with
                            // fewer than 4 entries leaves a null slot.
                            fightUi.records = new String[array.length()][];
                            fightUi.winCount = 0;
                            fightUi.loseCount = 0;

                            for (int index = 0; index < array.length(); ++index) {
                                JSONArray row = array.optJSONArray(index);
                                if (row != null && row.length() >= 4) {
                                    String resultText = "";
                                    // Win and loss counters count this response's rows. Outcomes
                                    // other than 1 or 2 leave the result text empty.
                                    if (row.optInt(1) == 1) {
                                        resultText = "战胜了";
                                        FactionFightUI instance = fightUi;
                                        instance.winCount += 1;
                                    } else if (row.optInt(1) == 2) {
                                        resultText = "惜败于";
                                        FactionFightUI instance = fightUi;
                                        instance.loseCount += 1;
                                    }

                                    // Each stored row is field 0, the result text, field 2, and
                                    // field 3 converted to a string.
                                    String[] recordRow = new String[]{row.optString(0), resultText, row.optString(2), String.valueOf(row.optInt(3))};
                                    fightUi.records[index] = recordRow;
                                }
                            }

                            // Records are rebuilt from page 1 before recordsReady is raised.
                            fightUi.buildRecords(1);
                            fightUi.recordsReady = true;
                        }
                    } else if (msgType == 2457) {
                        fightUi.pendingView = null;
                    }
                }
            } else {
                if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(responseText)) {
                    // Returning here skips the reset below, so busy stays set.
                    return;
                }

            }

            fightUi.busy = false;
        } catch (Exception e) {
            fightUi.busy = false;
            e.printStackTrace();
        }

    }

}
