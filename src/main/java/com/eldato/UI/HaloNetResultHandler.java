/*
 * Parses a successful 1404 response into RaceScene's static day count, race times, stake boards
 * and claim records, then calls logRaceTips. Other actions and failed results are only logged. Any
 * parse error is logged and swallowed, leaving whatever fields were already replaced.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;

import org.json.JSONArray;
import org.json.JSONObject;

class HaloNetResultHandler implements TextListener {
    HaloNetResultHandler() {
    }

    @Override
    public void onText(int actId, int resultId, String response) {
        try {
            DebugLog.verbose("联网", RaceScene.logTag + "联网监听act=" + (String) NetRequest.lastMessages.get(Integer.valueOf(actId)) + ",result=" + resultId + ",strData=" + response);

            if (resultId == 0) {
                if (actId == 1404) {
                    try {
                        JSONArray ja = new JSONArray(response);

                        JSONArray ja1 = ja.optJSONArray(0);
                        if (ja1 != null) {
                            // Maps the second value to a zero-based group of three; for example, 7
                            // gives (7 - 1) / 3 = 2.
                            RaceScene.dayCount = ((ja1.getInt(1) - 1) / 3);
                        }

                        JSONArray ja2 = ja.optJSONArray(2);
                        // Cleared before parsing, so an empty or missing third element leaves them
                        // null, while claimRecords keeps its previous arrays in that case.
                        RaceScene.stakeBoards = (int[][]) null;
                        RaceScene.serverTimes = (long[]) null; // 比赛的时间

                        if ((ja2 != null) && (ja2.length() > 0)) {
                            RaceScene.claimRecords = new int[3][];
                            RaceScene.stakeBoards = new int[3][];
                            RaceScene.serverTimes = new long[3];

                            for (int i = 0; i < ja2.length(); i++) {
                                JSONObject tempJO = ja2.getJSONObject(i);
                                // diff indexes the three-slot arrays, so it has to be 0..2; any
                                // other value throws and abandons the rest of the loop.
                                int diff = tempJO.getInt("diff");
                                // 比赛的时间
                                long raceTime = tempJO.optLong("ractime");
                                RaceScene.serverTimes[diff] = raceTime;

                                RaceScene.stakeBoards[diff] = new int[2];
                                // Slot [1] of each board stays 0.
                                RaceScene.stakeBoards[diff][0] = (tempJO.optInt("waynum") - 1);

                                JSONArray tempJA = tempJO.optJSONArray("sprdata");
                                if ((tempJA != null)) {
                                    // sprdata is read in triples, keeping only the first value of
                                    // each. Nine entries give count 3 and read positions 0, 3 and
                                    // 6. The six-slot record holds at most 18 entries' worth; more
                                    // overruns it and ends in the catch below.
                                    int count = tempJA.length() / 3;
                                    RaceScene.claimRecords[diff] = new int[6];
                                    for (int j = 0; j < count; j++) {
                                        RaceScene.claimRecords[diff][j] = tempJA.optInt(j * 3 + 0);
                                    }
                                }
                            }
                        }
                        RaceScene.logRaceTips();

                    } catch (Exception e) {
                        DebugLog.print(RaceScene.logTag + "处理提示光圈的时候报异常了");
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.print(RaceScene.logTag + "处理提示光圈的时候报异常了");
        }
    }
}
