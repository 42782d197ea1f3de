/*
 * Dispatches network responses for the race scene by action id. 1404 refreshes race info, 1403
 * credits a claimed reward, 1402 records a placed stake, 1401 starts a race animation from server
 * seeds, and 1406 and 1405 hand data to the scene's parsers. The int fields name the tier, wave or
 * tag a response belongs to and are read when it arrives.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FunctionOpener;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.RaceTrack;
import com.eldato.XianMo_OL.TextListener;

import org.json.JSONObject;

class NetResultHandler implements TextListener {
    /**
     * Scene whose shared arrays and flags each branch updates.
     */
    final RaceScene screen;
    /**
     * Tier the 1402 stake response writes its record into.
     */
    int diffIndex;

    /**
     * Tier the 1403 claim response pays out and marks as claimed.
     */
    int diff;

    /**
     * Tier whose racers the 1401 response sets up for the race animation.
     */
    int waveIndex;

    /**
     * Passed through to parseRaceProcess for 1406.
     */
    int dataTag;

    /**
     * Passed through to parseStakeCounts for 1405.
     */
    int subTag;


    NetResultHandler(RaceScene scene) {
        this.screen = scene;
    }

    @Override
    public void onText(int actId, int resultId, String response) {
        try {
            DebugLog.verbose("联网", RaceScene.logTag + "联网监听act=" + (String) NetRequest.lastMessages.get(Integer.valueOf(actId)) + ",result=" + resultId + ",strData=" + response);
            if (resultId == 0) {
                if (actId == 1404) {
                    RaceScene.isFirstEntry = false;
                    screen.needRefresh = false;
                    screen.firstRun = false;
                    DebugLog.verbose(RaceScene.logTag, "==>boolean_isFirst=false:" + screen.firstRun);
                    // Parses under lockObj so the scene's race data is not replaced while other
                    // code holding the same lock is using it.
                    synchronized (screen.lockObj) {
                        RaceScene.parseRaceInfo(screen, response);
                    }
                } else if (actId == 1403) {
                    App.getInstance().playSound(GameData.soundCoin, 100, 1);
                    // The payout is raceAwards[diff] at the rank place of the racer staked on,
                    // which todayStakeInfo[diff][0] gives.
                    GameData.getInstance().addMoney(1403, 1, RaceScene.raceAwards[diff][screen.rankPlaces[screen.todayStakeInfo[diff][0]]]);
                    // 2 marks the stake as claimed; ButtonClickHandler tests this value to refresh
                    // the tier instead of reopening the reward.
                    screen.todayStakeInfo[diff][1] = 2;
                    if (screen.stakeActive != null) {
                        screen.stakeActive[diff] = false;
                    }
                    MessageBox.showTip("提示", "恭喜奖励已成功领取！", null);
                    // Progress is added only for a race that started after today's midnight and
                    // whose staked racer placed 0, 1 or 2.
                    if ((screen.startTimes != null) && (screen.startTimes[diff] > RaceScene.getTodayMidnight()) && (screen.rankPlaces[screen.todayStakeInfo[diff][0]] <= 2)) {
                        FunctionOpener.addProgress(17, 1, 2, true);
                        ActivityRewardWindow.markDirty(true);
                        DebugLog.print(RaceScene.logTag + "=========押宝前三名了,挑战奖励已添加=============");
                    }
                    String title = "";
                    if (diff == 0) {
                        title = "初级";
                    } else if (diff == 1) {
                        title = "中级";
                    } else if (diff == 2) {
                        title = "高级";
                    }
                    if (screen.startTimes != null) {
                        // Claims are logged as type 2 and stakes as type 1, each with the tier
                        // title and the race start time both formatted and raw.
                        RaceScene.saveLog(title, RaceScene.formatTime(screen.startTimes[diff]), "" + screen.startTimes[diff], 2);
                    }
                } else if (actId == 1402) {
                    FunctionOpener.addProgress(17, 1, 1, true);
                    App.getInstance().playSound(GameData.soundCoin, 100, 1);

                    // hoverIdx was set by PlayerSelectListener before the stake was sent and holds
                    // the 0-based racer chosen.
                    screen.tempStakes[screen.hoverIdx] = (screen.tempStakes[screen.hoverIdx] + 1);
                    screen.releaseRankBitmap();
                    if (screen.todayStakeInfo == null) {
                        // Created lazily with three tier rows. The new row is [racer, 0], where 0
                        // means not yet claimed.
                        screen.todayStakeInfo = new int[3][];
                    }
                    screen.todayStakeInfo[diffIndex] = new int[2];
                    screen.todayStakeInfo[diffIndex][0] = screen.hoverIdx;
                    if (screen.startTimes == null) {
                        screen.startTimes = new long[3];
                    }
                    // The stake's start is the current session's slot for this tier, the same
                    // value logged below.
                    screen.startTimes[diffIndex] = RaceScene.getMillisOf(screen.sessionIndex, diffIndex, 1);

                    String title = "";
                    if (diffIndex == 0) {
                        title = "初级";
                    } else if (diffIndex == 1) {
                        title = "中级";
                    } else if (diffIndex == 2) {
                        title = "高级";
                    }
                    RaceScene.saveLog(title, RaceScene.formatTime(RaceScene.getMillisOf(screen.sessionIndex, diffIndex, 1)), "" + RaceScene.getMillisOf(screen.sessionIndex, diffIndex, 1), 1);
                    // The fee is deducted, as a negative amount, only once the server has
                    // confirmed the stake.
                    GameData.getInstance().addCoin(1402, 1, -RaceScene.stakeFees[diffIndex]);
                    MessageBox.showTip("提示", "恭喜押宝成功！", null);
                } else if (actId == 1401) {
                    JSONObject jo = new JSONObject(response);

                    int[] ranData = CommonUtil.toIntArray(jo, "ran");

                    // 读取赛事信息写入到日志文件
                    RaceTrack.writeLog(1, jo.getString("info"));

                    DebugLog.printInts(ranData, "<<<<<<<<<<<<<ranData>>>>>>>>>>>>>>>");
                    screen.raceSeeds = ranData;
                    screen.resetRaceAnimation();


                    // A stored earlier line-up with more than one racer takes precedence over the
                    // current one.
                    if ((screen.beforePlayNums != null) && (screen.beforePlayNums[waveIndex] != null) && (screen.beforePlayNums[waveIndex].length > 1)) {
                        screen.setupRace(waveIndex, ranData, screen.beforePlayerAnims[waveIndex], screen.beforePlayNums[waveIndex]);
                    } else {
                        screen.setupRace(waveIndex, ranData, screen.playerAnims[waveIndex], screen.playerNums[waveIndex]);
                    }
                    // Wall-clock start of the animation; switching the state makes the scene play
                    // the race.
                    screen.raceStartMillis = System.currentTimeMillis();
                    screen.sceneState = screen.stateRace;


                } else if (actId == 1406) {
                    screen.parseRaceProcess(response, dataTag);
                } else if (actId == 1405) {
                    RaceScene.parseStakeCounts(screen, response, subTag);
                }
            } else {
                // An error the city scene handles ends the call early.
                if ((CityScene.getInstance() != null) && (CityScene.getInstance().handleNetworkError(response))) {
                    RaceScene.requestPending = false;
                    return;
                }
            }
        } catch (Exception ex) {
            RaceScene.requestPending = false;
            ex.printStackTrace();
        } finally {
            // Runs after every branch, the early return and any exception, so the pending flag
            // never stays set once a response arrives.
            RaceScene.requestPending = false;
        }
    }
}
