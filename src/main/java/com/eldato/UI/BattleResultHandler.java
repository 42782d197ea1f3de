/*
 * Handles server callbacks for the melee battle mode, choosing a path by action code. Code 301
 * turns one match result into streak, reputation and money updates, a log entry and a report. Code
 * 302 passes a ranking array to the battle screen. Code 303 grants the end-of-event rewards and
 * resets the mode for the next sign-up. All paths read and write the shared GameData singleton and
 * static MeleeBattle fields, and write a text trail through the manager's saveLog (channel 1 for
 * results and rewards, 2 for rankings); each branch parses its payload before changing game state,
 * so a payload that fails to parse changes none.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.ResultListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks as a ResultListener and forwards the parsed data to the MeleeBattle screen it
 * was built with.
 */
class BattleResultHandler implements ResultListener {
    /**
     * The screen whose log, report array and rank preview the branches update; it also supplies
     * the Context for new record items.
     */
    final MeleeBattle manager;

    BattleResultHandler(MeleeBattle meleeBattle) {
        this.manager = meleeBattle;
    }

    /**
     * i is the action code, str the JSON payload, z a flag checked only by code 303, and j a value
     * passed unchanged to the reward notice; codes other than 301 to 303 are only debug-printed.
     */
    @Override
    public void onEvent(int i, String str, boolean z, long j) {
        DebugLog.print(MeleeBattle.logTag + "00000000000strData0000000" + str);
        if (i == 301) {
            try {
                // Results are processed only when a reputation cap is set; with rewardMax at 0 the
                // payload is ignored.
                if (MeleeBattle.rewardMax != 0) {
                    // str2 gathers a readable trace of each decision and is written in one saveLog
                    // call at the end.
                    String str2 = ("时间:" + RaceScene.formatTime(GameData.getServerTime())) + "========================生成战斗日志=====================开始";
                    DebugLog.print(MeleeBattle.logTag + "========================生成战斗日志=====================开始");
                    JSONObject jSONObject = new JSONObject(str);
                    str2 = str2 + "服务器得到的字符串:" + str;
                    // A result of 1 takes the win branch and 2 the loss branch; any other value
                    // skips both and records the match with zero reputation and money.
                    int optInt = jSONObject.optInt("result");
                    jSONObject.optInt("oppid");
                    // oppwinning scales the bonus below and is stored on the record and report.
                    int optInt2 = jSONObject.optInt("oppwinning");
                    long optLong = jSONObject.optLong("time");
                    String optString = jSONObject.optString("oppname");
                    int i3 = 0;
                    int i4 = 0;
                    int i5;
                    if (optInt == 1) {
                        str2 = str2 + "num_result == Battle.RESULT_WIN";
                        // The streak is raised before rewards are computed, so the first win pays
                        // for a streak of 1.
                        GameData.getInstance().superBattleCurrentWinning++;
                        str2 = (str2 + "当前的连胜场次GameData.getInstance().superBattle_currentWinning++") + GameData.getInstance().superBattleCurrentWinning;
                        if (GameData.getInstance().superBattleHighWinning < GameData.getInstance().superBattleCurrentWinning) {
                            str2 = str2 + "GameData.getInstance().superBattle_highWinning < GameData.getInstance().superBattle_currentWinning";
                            GameData.getInstance().superBattleHighWinning = GameData.getInstance().superBattleCurrentWinning;
                            str2 = str2 + "最高的连胜场次:" + GameData.getInstance().superBattleHighWinning;
                        }
                        // Reputation is 5 per streak step plus 5, so a streak of 3 gives 20.
                        i3 = (GameData.getInstance().superBattleCurrentWinning * 5) + 5;
                        str2 = str2 + "声望:" + i3;
                        // The bonus applies only when oppwinning is above 1; for example,
                        // oppwinning 4 with endKillAward 10 adds 40.
                        if (optInt2 > 1) {
                            str2 = str2 + "num_playerKillNum >= 1";
                            i3 += MeleeBattle.endKillAward * optInt2;
                            str2 = (str2 + "终结奖励:" + (MeleeBattle.endKillAward * optInt2)) + "最终声望:" + i3;
                        }
                        // Money is 800 per streak step plus 3000, so a streak of 3 gives 5400;
                        // money is not held to the cap.
                        i4 = (GameData.getInstance().superBattleCurrentWinning * 800) + 3000;
                        str2 = str2 + "钱数:" + i4;
                        // i5 keeps the total before this award, so the granted reputation can be
                        // cut to what fits under the cap.
                        i5 = GameData.getInstance().superBattleCurrentRe;
                        GameData.getInstance().superBattleCurrentRe += i3;
                        // Cap clamp: with a total of 90, a cap of 100 and an award of 20, the
                        // total becomes 100 and i3 becomes 10, the amount reported.
                        if (GameData.getInstance().superBattleCurrentRe >= MeleeBattle.rewardMax) {
                            str2 = (str2 + " GameData.getInstance().superBattle_currentRe >= num_reawmax ") + "num_reawmax" + MeleeBattle.rewardMax;
                            GameData.getInstance().superBattleCurrentRe = MeleeBattle.rewardMax;
                            i3 = MeleeBattle.rewardMax - i5;
                        }
                        DebugLog.print(MeleeBattle.logTag + "==num_remeberRe" + i5);
                        GameData.getInstance().superBattleMoney += i4;
                        str2 = str2 + "本次胜利获得的钱数:" + i4;
                    } else if (optInt == 2) {
                        str2 = str2 + "num_result == Battle.RESULT_LOSE";
                        // The best streak is taken from the current one before the current streak
                        // is reset to zero.
                        if (GameData.getInstance().superBattleHighWinning < GameData.getInstance().superBattleCurrentWinning) {
                            str2 = str2 + "GameData.getInstance().superBattle_highWinning < GameData.getInstance().superBattle_currentWinning";
                            GameData.getInstance().superBattleHighWinning = GameData.getInstance().superBattleCurrentWinning;
                            str2 = str2 + "GameData.getInstance().superBattle_highWinning:" + GameData.getInstance().superBattleHighWinning;
                        }
                        GameData.getInstance().superBattleCurrentWinning = 0;
                        str2 = str2 + " GameData.getInstance().superBattle_currentWinning = 0;";
                        // A loss pays a flat 5 reputation and 1500 money, and the reputation is
                        // cut against the cap in the same way as a win.
                        i3 = 5;
                        i4 = 1500;
                        i5 = GameData.getInstance().superBattleCurrentRe;
                        GameData.getInstance().superBattleCurrentRe += 5;
                        if (GameData.getInstance().superBattleCurrentRe >= MeleeBattle.rewardMax) {
                            str2 = str2 + "GameData.getInstance().superBattle_currentRe >= num_reawmax";
                            GameData.getInstance().superBattleCurrentRe = MeleeBattle.rewardMax;
                            i3 = MeleeBattle.rewardMax - i5;
                            str2 = str2 + "得到的声望:" + i3;
                        }
                        DebugLog.print(MeleeBattle.logTag + "==num_remeberRe" + i5);
                        GameData.getInstance().superBattleMoney += 1500;
                        str2 = str2 + "得到的钱数:1500";
                    }
                    DebugLog.print((((((((MeleeBattle.logTag + "==str_playerNam:" + optString) + "==num_result:" + optInt) + "==GameData.getInstance().superBattle_currentWinning:" + GameData.getInstance().superBattleCurrentWinning) + "==num_reawmax" + MeleeBattle.rewardMax) + "==GameData.getInstance().superBattle_currentRe") + GameData.getInstance().superBattleCurrentRe) + "==声望num_re:") + i3);
                    // The record gets the streak after this match (0 after a loss) and the
                    // reputation after any capping.
                    BattleRecordItem battleRecordItem = new BattleRecordItem(this.manager, this.manager.getContext(), optLong, optInt, optString, GameData.getInstance().superBattleCurrentWinning, i3, i4, optInt2);
                    this.manager.addToLog(battleRecordItem);
                    BattleReportInfo battleReportInfo = new BattleReportInfo(this.manager, optLong, optInt, optString, GameData.getInstance().superBattleCurrentWinning, i3, i4, optInt2);
                    // The array returned by addToArray replaces the static report array.
                    MeleeBattle.battleReports = this.manager.addToArray(MeleeBattle.battleReports, battleReportInfo);
                    DebugLog.print(MeleeBattle.logTag + "========================生成战斗日志=====================结束");
                    this.manager.saveLog(str2 + "========================生成战斗日志=====================结束", 1);
                }
            } catch (JSONException e) {
                this.manager.saveLog("生成战斗日志报异常e.printStackTrace()", 1);
                e.printStackTrace();
            }
        } else if (i == 302) {
            DebugLog.print(MeleeBattle.logTag + "act == SocketClient.ACT_SCRIMMAGES_RANKING");
            // The raw ranking payload is saved before parsing, so even text that fails to parse is
            // kept on channel 2.
            String str3 = "时间:" + RaceScene.formatTime(GameData.getServerTime());
            this.manager.saveLog((str3 + "网络回调排名:") + str, 2);
            try {
                JSONArray jSONArray = new JSONArray(str);
                // The parsed array goes straight to the screen's rank preview.
                this.manager.refreshRankPreview(jSONArray);
                if (jSONArray != null) {
                    GameData.getInstance().rankList = null;
                }
            } catch (JSONException e2) {
                this.manager.saveLog(("时间:" + RaceScene.formatTime(GameData.getServerTime())) + "网络回调排名报异常", 2);
                e2.printStackTrace();
            }
        } else if (i == 303) {
            try {
                JSONArray jSONArray2 = new JSONArray(str);
                // When z is false the payload is parsed but nothing else happens, and the
                // in-progress flag is not cleared.
                if (!z) {
                    return;
                }
                // At least money and reputation must be present: position 0 is money, 1
                // reputation, 2 wins and 3 losses; missing wins or losses stay 0, and extra
                // entries are ignored.
                if (jSONArray2 != null && jSONArray2.length() > 1) {
                    int i4 = 0;
                    int i5 = 0;
                    int i6 = 0;
                    int i3 = 0;
                    for (int i7 = 0; i7 < jSONArray2.length(); i7++) {
                        if (i7 == 0) {
                            i4 = jSONArray2.optInt(i7);
                        } else if (i7 == 1) {
                            i5 = jSONArray2.optInt(i7);
                        } else if (i7 == 2) {
                            i6 = jSONArray2.optInt(i7);
                        } else if (i7 == 3) {
                            i3 = jSONArray2.optInt(i7);
                        }
                    }
                    // Both grants pass 303 and 2 as their first two arguments to GameData.
                    GameData.getInstance().addMoney(303, 2, i4);
                    GameData.getInstance().addReputation(303, 2, i5);
                    String str4 = (((((((("大乱斗结束!增加铜钱:" + i4) + "增加声望:") + i5) + "胜利的场次:") + i6) + "失败的场次:") + i3) + "==服务器数据") + str;
                    DebugLog.print(MeleeBattle.logTag + "大乱斗结束!增加铜钱:" + i4 + "增加声望:" + i5 + "胜利的场次:" + i6 + "失败的场次:" + i3);
                    this.manager.saveLog(str4, 1);
                    // The rewards are granted first, then the battle data is cleared (the role
                    // no longer counts as joined, so the next sign-up opens for it), the config
                    // reloaded and the next sign-up scheduled.
                    MeleeBattle.clearBattleData();
                    GameData.getInstance().meleeJoined = false;
                    MeleeBattle.loadConfig();
                    MeleeBattle.scheduleSignUp();
                    // The notice carries function id 57, the same id hidden on the panel below,
                    // and j from the callback.
                    MessageManager2.getInstance().addNoticeSimple("大乱斗奖励", "</>大乱斗结束，取得<0xffffffff>" + i6 + "</>场胜利，失败<0xffaa3f1f>" + i3 + "</>场，恭喜您获得奖励：|<img>/ui/menu_icon_yl.png</>   <0xffffffff>" + i4 + "</>   <img>/ui/menu_icon_sw.png</> <0xffffff00>" + i5 + "</>", 57, j, MessageManager2.TYPE_PUBLIC);
                }
                // This also runs when z is true but the array has fewer than two entries, so the
                // mode ends without rewards.
                GameData.getInstance().superBattleInProgress = false;
                PowerPanel.getCurrent().setFunctionVisible(57, false);
            } catch (JSONException e22) {
                e22.printStackTrace();
            }
        }
    }
}
