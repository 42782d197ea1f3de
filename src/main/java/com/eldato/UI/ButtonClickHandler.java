/*
 * Handles taps on the race scene's indexed buttons. In the lobby state a tap picks a difficulty
 * tier, with the button index selecting a row in the scene's per-tier arrays. From the stake
 * records, result ids, time windows and the server clock it then replays a result, asks for race
 * progress, refreshes race info or opens the stake view, appending each step to a text buffer
 * saved as a type-3 log. In the stake state a tap picks a racer and asks for confirmation, handing
 * the choice to PlayerSelectListener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

class ButtonClickHandler implements ClickListener {
    /**
     * Scene whose shared per-tier arrays and state fields every branch reads and writes.
     */
    final RaceScene screen;

    ButtonClickHandler(RaceScene scene) {
        this.screen = scene;
    }

    @Override
    public boolean onClick(Widget w) {
        // The cast means only IndexedButton widgets can be routed to this handler; any other
        // widget type fails here.
        int tempIndex = ((IndexedButton) w).index;
        String buffer;
        if (screen.sceneState == screen.stateLobby) { // outState
            String str = RaceScene.formatTime(GameData.getServerTime());
            buffer = "时间:" + str + "第几了第几个tempIndex：" + tempIndex;
            buffer = buffer + "状态:currentState == OUTSTATE";
            // In the lobby the index is a tier, and later taps in the stake state read this stored
            // value, so it has to be set first.
            screen.selectedIdx = tempIndex;
            // Lazily creates one zeroed viewed-race timestamp per tier, so the comparisons and
            // writes below never see a null array.
            if (RaceScene.lastRaceTimes == null) {
                RaceScene.lastRaceTimes = new long[]{0L, 0L, 0L};
            }

            buffer = buffer + "selectButtonIndex:" + screen.selectedIdx;
            DebugLog.print(RaceScene.logTag + "===press===");
            buffer = buffer + "===press===";

            // A value of 2 in row [1] marks the stake as claimed, which the 1403 response in
            // NetResultHandler sets. selectedIdx indexes with no bounds check, so the button index
            // has to fit the three-row per-tier arrays.
            if ((screen.selectedIdx != -1) && (screen.todayStakeInfo != null) && (screen.todayStakeInfo[screen.selectedIdx] != null) && (screen.todayStakeInfo[screen.selectedIdx][1] == 2)) {
                // 之前已经押注，并且已经领取的奖品
                DebugLog.print(RaceScene.logTag + "====已领取的过的奖品，退出领奖界面，从新刷新押注信息 =====");
                buffer = buffer + "====已领取的过的奖品，退出领奖界面，从新刷新押注信息 ==selectButtonIndex != -1 && arr_todayStakeInfor != null && arr_todayStakeInfor[selectButtonIndex] != null && arr_todayStakeInfor[selectButtonIndex][1] == 2===";

                // The window is widened by one second on each side, so a server time of end + 800
                // ms still counts as inside it.
                long beginTime = screen.raceTimeWindows[screen.selectedIdx][0];
                beginTime -= 1000;

                long endTime = screen.raceTimeWindows[screen.selectedIdx][1];
                endTime += 1000;

                if ((beginTime <= GameData.getServerTime()) && (GameData.getServerTime() <= endTime)) {
                    // Dropping both records for this tier makes the checks below skip the staked
                    // branches and fall to the unstaked one, while sendRaceRequest asks for fresh
                    // info.
                    screen.beforePlayNums[screen.selectedIdx] = null;
                    screen.todayStakeInfo[screen.selectedIdx] = null;

                    screen.sendRaceRequest();
                }
            }

            if ((screen.beforePlayNums != null) && (screen.beforePlayNums[screen.selectedIdx] != null) && (screen.beforePlayNums[screen.selectedIdx].length > 1)) {
                DebugLog.print(RaceScene.logTag + "============以押注但没有领取===========");
                buffer =  buffer + "============以押注但没有领取===" + "arr_beforePlayNums != null && arr_beforePlayNums[selectButtonIndex] != null" + "========";

                // Treats the stake as already viewed when its start time is within 1000 ms of the
                // stored viewed time either way. For example, start 50,000 matches stored 49,200
                // but not stored 48,900.
                if ((screen.startTimes != null) && (RaceScene.lastRaceTimes != null) && (screen.startTimes[screen.selectedIdx] >= RaceScene.lastRaceTimes[screen.selectedIdx] - 1000) && ((RaceScene.lastRaceTimes[screen.selectedIdx] + 1000) >= screen.startTimes[screen.selectedIdx])) {
                    // 之前押注的，并且看过的
                    screen.setResult(screen.beforePlayNums[screen.selectedIdx], screen.beforePlayerAnims[screen.selectedIdx], screen.tempRankingNums[screen.selectedIdx], screen.beforeRankingNum[screen.selectedIdx], screen.beforeScores[screen.selectedIdx], screen.startTimes[screen.selectedIdx]);
                    screen.sceneState = screen.stateResult;

                    DebugLog.print(RaceScene.logTag + "之前押注的，并且看过的");
                    buffer =  buffer + "之前押注的，并且看过的";
                } else {
                    // A result id of -1 means there is nothing to fetch, so only a real id
                    // triggers the progress request.
                    if ((screen.stakeResultIds != null) && (screen.stakeResultIds[screen.selectedIdx] != -1)) {
                        DebugLog.print(RaceScene.logTag + "===========arr_resultId[selectButtonIndex] != -1");
                        buffer +=  "===========arr_resultId[selectButtonIndex] != -1";
                        RaceScene.requestRaceProcess(screen, screen.stakeResultIds[screen.selectedIdx]);
                    }

                    // Stamping the start time makes the next tap on this tier take the
                    // already-viewed path above, and saveGameData persists the stamp.
                    RaceScene.lastRaceTimes[screen.selectedIdx] = screen.startTimes[screen.selectedIdx];
                    GameData.saveGameData();

                    DebugLog.print(RaceScene.logTag + "之前押注的，并且没有看过的");
                    buffer = buffer + "之前押注的，并且没有看过的";
                }
            } else {
                if ((screen.todayStakeInfo != null) && (screen.todayStakeInfo[screen.selectedIdx] != null)) {
                    DebugLog.print("=arr_todayStakeInfor != null");
                    buffer = buffer + "=arr_todayStakeInfor != null";

                    // Start of the next session's slot for this tier. The branch below runs only
                    // between this tier's window end and that moment; otherwise the stake view
                    // opens.
                    long nextWatchTime = RaceScene.getMillisOf((screen.sessionIndex + 1), screen.selectedIdx, 0);
                    if ((nextWatchTime >= GameData.getServerTime()) && (GameData.getServerTime() >= screen.raceTimeWindows[screen.selectedIdx][1])) {
                        screen.sendRaceRequest();
                        // Acts only when dataLoaded is already true at this tap and clears it
                        // afterwards, so another tap in the window does nothing until the flag is
                        // set again.
                        if (screen.dataLoaded) {
                            // Uses the same one-second matching as above, but against the window
                            // end time instead of the stake start time.
                            if ((screen.raceTimeWindows[screen.selectedIdx][1] >= RaceScene.lastRaceTimes[screen.selectedIdx] - 1000) && ((RaceScene.lastRaceTimes[screen.selectedIdx] + 1000) >= screen.raceTimeWindows[screen.selectedIdx][1])) {
                                screen.setResult(screen.beforePlayNums[screen.selectedIdx], screen.beforePlayerAnims[screen.selectedIdx], screen.tempRankingNums[screen.selectedIdx], screen.beforeRankingNum[screen.selectedIdx], screen.beforeScores[screen.selectedIdx], screen.startTimes[screen.selectedIdx]);
                                screen.sceneState = screen.stateResult;

                                DebugLog.print(RaceScene.logTag + "本场次押注的，并且已经看过的");
                                buffer = buffer + "本场次押注的，并且已经看过的";
                            } else {
                                if ((screen.stakeResultIds != null) && (screen.stakeResultIds[screen.selectedIdx] != -1)) {
                                    DebugLog.print(RaceScene.logTag + "===========arr_resultId[selectButtonIndex] != -1");
                                    buffer +=  "===========arr_resultId[selectButtonIndex] != -1";
                                    RaceScene.requestRaceProcess(screen, screen.stakeResultIds[screen.selectedIdx]);
                                }
                                // Stores the window end rather than a start time, to match the
                                // comparison used in the check above.
                                RaceScene.lastRaceTimes[screen.selectedIdx] = screen.raceTimeWindows[screen.selectedIdx][1];
                                GameData.saveGameData();
                                DebugLog.print(RaceScene.logTag + "本场次押注的，并且没有看过的");
                                buffer =  buffer + "本场次押注的，并且没有看过的";
                            }
                            screen.dataLoaded = false;
                        }
                    } else {
                        screen.enterStakeView();
                    }
                } else {
                    buffer =  buffer + "arr_todayStakeInfor == null || arr_todayStakeInfor[selectButtonIndex] == null";
                    DebugLog.print(RaceScene.logTag + "=arr_todayStakeInfor == null");
                    buffer =  buffer + "=arr_todayStakeInfor == null";
                    DebugLog.print(RaceScene.logTag + "下次观看赛的时间" + RaceScene.getMillisOf(screen.sessionIndex + 1, screen.selectedIdx, 0));
                    buffer =  buffer + "下次观看赛的时间" + RaceScene.getMillisOf(screen.sessionIndex + 1, screen.selectedIdx, 0);
                    DebugLog.print(RaceScene.logTag + "GameData.getServerTime()：" + GameData.getServerTime());
                    buffer =  buffer + "GameData.getServerTime()：" + GameData.getServerTime();
                    // Unlike the staked path, this requires the server time to be at least one
                    // second past the window end. For example, an end of 60,000 needs 61,000 or
                    // later.
                    if ((RaceScene.getMillisOf(screen.sessionIndex + 1, screen.selectedIdx, 0) >= GameData.getServerTime()) && (GameData.getServerTime() >= (screen.raceTimeWindows[screen.selectedIdx][1] + 1000))) {
                        if ((screen.todayResultIds != null) && (screen.todayResultIds[screen.selectedIdx] != -1)) {
                            DebugLog.print(RaceScene.logTag + "===========没有押注，但在可以观看该场的比赛的时间，到领奖界面================");
                            buffer =  buffer + "===========没有押注，但在可以观看该场的比赛的时间，到领奖界面================";
                            // Without a stake, a valid result id for today opens the result
                            // directly; with -1 the tap does nothing here.
                            RaceScene.chooseResult(screen, screen.todayResultIds[screen.selectedIdx]);
                        }
                    } else {
                        screen.enterStakeView();
                        DebugLog.print(RaceScene.logTag + "====进入选择选手界面===");
                        buffer =  buffer + "====进入选择选手界面===";
                    }
                }
            }
            // Written once per lobby tap with the whole accumulated trace; PlayerSelectListener
            // uses the same type 3.
            RaceScene.saveLog("", buffer, "", 3);
        } else if (screen.sceneState == screen.stateStake) {
            String yuanbaoImg = "<img>/ui/menu_icon_yb.png</>";
            String yuanbaoStr = RaceScene.stakeFees[screen.selectedIdx] + "</>";
            // playerNums holds 1-based racer numbers, hence the -1 when picking the raceNames row;
            // the shown number is the 0-based button index plus one. The listener keeps tempIndex
            // so the confirmed choice reaches the stake request.
            MessageBox.showConfirm("押宝", "花费" + yuanbaoImg + "<0xffffff00>" + yuanbaoStr + "，押宝 " + (tempIndex + 1) + "号" + RaceScene.raceNames[screen.playerNums[screen.selectedIdx][tempIndex] - 1][1] + "|是否确定？", new PlayerSelectListener(this, tempIndex), null);
        }
        return true;
    }
}
