/*
 * Dispatches the game client's network responses: onText takes an action code, a result code and
 * the raw response text, logs them, and branches first on the result (0 success, 1 server-reported
 * failure, 3 network error) and then on the action. Success branches parse the text as JSON or
 * comma-separated fields and write into the CityScene held in game, the GameData singleton and
 * static UI panels, covering copy battles, tasks, the daily reset, stamina grants, arena,
 * meditation, pets, kill reports and the lottery. The fields requestMode and listIndex are read
 * but never assigned here, so they must describe the pending request before its response arrives.
 * Unless a branch returns early, awardFlag on the scene is cleared after handling, even after an
 * exception, for every action but six.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.DialogManager;
import com.eldato.UI.DailyPanel;
import com.eldato.UI.LotteryScreen;
import com.eldato.UI.MessageBox;
import com.eldato.UI.PowerPanel;
import com.eldato.UI.ShopPanel;
import com.eldato.UI.PetSkillPanel;
import com.eldato.UI.MapPanel;
import com.eldato.UI.RefinePanel;
import com.eldato.UI.TipPanel;
import com.eldato.UI.WaitDialog;
import com.eldato.UI.ActivityRewardWindow;
import com.eldato.UI.BossMapScreen;
import com.eldato.UI.ArenaScreen;
import com.eldato.UI.CopyMapPanel;
import com.eldato.UI.NpcDialog;
import com.eldato.UI.ElitePanel;
import com.eldato.UI.QuestPanel;
import com.eldato.UI.SkillPanel;
import com.eldato.UI.GuildPanel;
import com.eldato.UI.ModeManager;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A TextListener bound to one scene; onText is its only entry point, and the two int fields carry
 * context for the request whose reply is expected.
 */
class NumberUtil implements TextListener {
    /**
     * Read by two branches: for 801 a value of 2 selects the single-copy path and any other value
     * the group path, and a 336 response is applied only when this is 80.
     */
    int requestMode;
    /**
     * Copy or copy-group index the 801 reply refers to; it is passed to CopyMap and to
     * enterDungeon or openGeneralCopyMap.
     */
    int listIndex;
    /**
     * Scene updated by almost every branch; fixed at construction.
     */
    final CityScene game;

    NumberUtil(CityScene cityScene) {
        this.game = cityScene;
    }

    /**
     * The result code r decides what d holds: payload text when r is 0, an error message when r is
     * 1 or 3.
     */
    @Override 
    public void onText(int action, int r, String d) {
        try {
            // The action is also looked up in NetRequest.lastMessages so the log line shows the
            // request text next to the result.
            DebugLog.info(CityScene.logTag, "HttpListener_game", "联网监听act=" + (String) NetRequest.lastMessages.get(action) + ",result=" + r + ",strData=" + d);
            if (r == 0) {
                if (action == 802) {
                    // The battle is started before stamina is charged; staminaPerWipe is negated
                    // so addEnergy subtracts it.
                    this.game.startCopyBattle(this.game.copyTarget);
                    GameData.getInstance().addEnergy(802, 1, -GameData.staminaPerWipe);
                    // The copy panel is closed only while it still marks a request as in flight,
                    // so a panel opened for other reasons stays.
                    if (CopyMapPanel.getInstance() != null && CopyMapPanel.getInstance().requesting) {
                        CopyMapPanel.getInstance().close();
                    }
                }

                else if (action == 803) {
                    JSONObject jo = new JSONObject(d);
                    // The server's "times" field is the 1-based wave number; loadRound gets round
                    // - 1, so wave 3 loads index 2.
                    this.game.battleModel.round = jo.optInt("times");
                    DebugLog.info(CityScene.logTag, "HttpListener_game", "当前打第" + this.game.battleModel.round + "波");
                    this.game.battleModel.loadRound(jo, this.game.battleModel.round - 1);
                    // A result of 1 counts as a won wave: the win count rises by one and the
                    // wave's code is recorded against the copy.
                    if (jo.optInt("result") == 1) {
                        CopyMap battle = this.game.battleModel;
                        battle.setWinCount(battle.getWinCount() + 1);
                        CopyMap.recordStep(this.game.battleModel.getCopyId(), this.game.battleModel.getRoundCode(this.game.battleModel.round));
                    }
                    int[] ids = this.game.battleModel.getRoundIds(this.game.battleModel.round);
                    // The battle setup is saved before start so the battle has its initial data
                    // when it begins.
                    this.game.battle.saveJson(jo.getJSONObject("initdata"), 1);
                    // Builds a comma list of the wave's ids, e.g. {3, 5, 9} becomes "3,5,9", with
                    // no trailing comma.
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < ids.length; i++) {
                        sb.append(ids[i]);
                        if (i < ids.length - 1) {
                            sb.append(",");
                        }
                    }
                    // The log file holds the id list, a CRLF, then the raw battledata string.
                    FileUtil.writeText(this.game.battle.logPath + "2.txt", sb.toString() + "\r\n" + jo.optString("battledata"));
                    this.game.battle.start(ids);
                    // The countdown HUD is created and registered only once; later waves reuse it
                    // and just reset it to menuInterval.
                    if (this.game.hudPanel == null) {
                        this.game.hudPanel = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), this.game.menuInterval, new PanelHideListener(this));
                        DialogManager.getInstance().register(this.game.hudPanel);
                    } else {
                        this.game.hudPanel.reset(this.game.menuInterval);
                    }
                }

                else if (action == 804) {
                    this.game.returnCity();
                }

                else if (action == 702) {
                    // Category 4 tasks also log a 702 event with value -1 at the current server
                    // time before the acceptance is handled.
                    if (this.game.acceptedTask.category == 4) {
                        GameData.getInstance().logEvent(702, 1, -1, GameData.getServerTime());
                    }
                    CityScene.handleAcceptedTask(this.game, this.game.acceptedTask);
                    this.game.salaryFlag = false;
                }

                else if (action == 703) {
                    // The response is the updated goods list, applied before the completion is
                    // handled so rewards see the new bag.
                    GameItem.updateGoods(703, 1, new JSONArray(d));
                    DebugLog.debug(CityScene.logTag, "HttpListener_game", "发送完成任务后物品列表数量为" + (GameData.getInstance().bagItems != null ? GameData.getInstance().bagItems.length : 0));
                    CityScene.handleCompletedTask(this.game, this.game.completedTask, this.game.ListenerImpl);
                    this.game.isSaving = false;
                    // A finished category 4 task with pending drops asks the server for a new
                    // reward task and returns at once, so awardFlag is not cleared on this path.
                    if (this.game.completedTask.category == 4 && GameData.getInstance().pendingDrops > 0) {
                        this.game.sendGetNewRewardTask(true);
                        return;
                    }
                }

                else if (action == 701) {
                    // The listener is set before loadProgress so progress events from parsing
                    // reach the scene.
                    Task.taskManager.setListener(this.game.inputListener);
                    Task.loadProgress(d);
                    // Passes code 2 with no data to notifyResult, as the other list-loading
                    // successes do.
                    CityScene.notifyResult(this.game, action, 2, null);
                }

                else if (action == 801) {
                    JSONArray jarr = new JSONArray(d);
                    if (jarr != null) {
                        // Single-copy path: every element but the last is a step [command, roleId,
                        // sceneId], and the last element is a plain int read below.
                        if (this.requestMode == 2) {
                            // The bound is length - 1 so the trailing id is not read as an array;
                            // with 4 elements, indexes 0 to 2 are steps and 3 is the id.
                            for (int i2 = 0; i2 < jarr.length() - 1; i2++) {
                                JSONArray arr = jarr.optJSONArray(i2);
                                int command = arr.optInt(0);
                                int roleId = arr.optInt(1);
                                int sceneId = arr.optInt(2);
                                CopyMap.recordStep(command, roleId);
                                // Steps whose third field is 1 are also marked special for this
                                // copy.
                                if (sceneId == 1) {
                                    CopyMap.markSpecial(this.listIndex, command);
                                }
                            }
                            // finishStep runs after all steps are recorded and before finish,
                            // which gets the trailing id.
                            CopyMap.finishStep(this.listIndex);
                            int commandId = jarr.optInt(jarr.length() - 1);
                            CopyMap.finish(this.listIndex, commandId);
                            // If the request was made while path-finding, the copy is entered
                            // right away and the flag dropped so it is not entered twice.
                            if (this.game.isFindingPath) {
                                this.game.enterDungeon(this.listIndex, 0);
                                this.game.isFindingPath = false;
                            }
                        } else {
                            // In the group path every element is a copy's [id, stars], so the whole
                            // array is walked and no trailing id is expected.
                            for (int i3 = 0; i3 < jarr.length(); i3++) {
                                JSONArray arr2 = jarr.optJSONArray(i3);
                                CopyMap.setStars(arr2.optInt(0), arr2.optInt(1));
                            }
                            CopyMap.finishGroup(this.listIndex);
                            if (this.game.isFindingPath) {
                                this.game.openGeneralCopyMap(this.listIndex, 1);
                                this.game.isFindingPath = false;
                            }
                        }
                    }
                    // Reached for both paths, so the caller is notified whichever layout the reply
                    // had.
                    CityScene.notifyResult(this.game, action, 2, null);
                }

                else if (action == 323) {
                    CityScene.notifyResult(this.game, action, 2, null);
                    // The log reads the city name from cityData, which must already hold the new
                    // city.
                    DebugLog.debug(CityScene.logTag, "HttpListener_game", "换城成功，到城市" + this.game.cityData.getName());
                }

                else if (action == 501) {
                    // Unlike the list actions, 501 and 324 pass code 1 with the raw response to
                    // notifyResult.
                    CityScene.notifyResult(this.game, action, 1, d);
                }

                else if (action == 324) {
                    CityScene.notifyResult(this.game, action, 1, d);
                }

                else if (action == 327 || action == 10001) {
                    // Reply is "flag" or "flag,serverTime"; the second field is read only when the
                    // flag is 0.
                    String[] arr10 = GameUtil.split(d, ",");
                    if (arr10 != null) {
                        if (GameUtil.parseFlag(arr10[0]) == 1) {
                            // the server day has rolled over: reset all daily counters
                            GameData.getInstance().resetDate += 86400000L;
                            GameData.getInstance().resetTimer.reset(86400000L);
                            GameData.getInstance().summonFreeUsed = 0;
                            if (ShopPanel.getInstance() != null && ShopPanel.getInstance().summonButton != null) {
                                ShopPanel.getInstance().summonButton.setContent("请神");
                                ShopPanel.getInstance().summonButton.setBackground(ShopPanel.getInstance().summonBackground);
                                ShopPanel.getInstance().summonButton.setContent(ShopPanel.getInstance().summonIcon);
                            }
                            // The summon cycle starts over with two free uses.
                            GameData.getInstance().summonStep = 0;
                            GameData.getInstance().summonFreeLeft = 2;
                            // The quest panel's content is rebuilt: the default content if its
                            // view is showing, otherwise content for summon step 0.
                            if (QuestPanel.getInstance() != null && QuestPanel.getInstance().view != null) {
                                if (QuestPanel.getInstance().view.isShowing()) {
                                    QuestPanel.getInstance().content = QuestPanel.getInstance().createDefaultContent();
                                } else {
                                    QuestPanel.getInstance().content = QuestPanel.getInstance().createContent(GameData.getInstance().summonStep);
                                }
                            }
                            if (TipPanel.getInstance() != null && TipPanel.getInstance().list != null) {
                                TipPanel.getInstance().list.setItems(TipPanel.getInstance().items);
                            }
                            CopyMap.resetDaily();
                            ElitePanel.resetDaily();
                            GameData.getInstance().staminaBuyTimes = 0;
                            // Arena challenges go back to 15 and its daily money, reputation, buys
                            // and wins to zero, with two free refreshes.
                            GameData.getInstance().jjcAmount = 15;
                            GameData.getInstance().jjcMoney = 0;
                            GameData.getInstance().jjcReputation = 0;
                            GameData.getInstance().arenaBuyTimes = 0;
                            GameData.getInstance().arenaWinTimes = 0;
                            GameData.getInstance().arenaFreeRefreshes = 2;
                            GameData.getInstance().onlineRewardDone = false;
                            // The online reward restarts at award 1 with no time accrued, and
                            // function 33 is put back on the power panel.
                            this.game.anims3 = PowerPanel.addFunctionById(this.game.anims3, 33);
                            GameData.getInstance().onlineAwardNum = 1;
                            GameData.getInstance().onlineAwardLen = 0L;
                            this.game.checkOnlineRewardTimer();
                            if (!GameData.getInstance().onlineRewardDone) {
                                PowerPanel.getCurrent().setFunctionEnabled(33, true);
                            }
                            // A role with an office that has no salary recorded for its office id
                            // gets salary marked unclaimed and function 33 shown again.
                            if (GameData.getInstance().teamRoles[GameData.selfIndex].officeLevel > 0 && !GameData.getInstance().hasSalaryFor(GameData.getInstance().teamRoles[GameData.selfIndex].officeId)) {
                                GameData.getInstance().getSalary = false;
                                this.game.anims3 = PowerPanel.addFunctionById(this.game.anims3, 33);
                                PowerPanel.getCurrent().setFunctionEnabled(33, true);
                            }
                            // A day still offered (state 1, or 0 for the day signed in on) and not
                            // taken is moved to state 3 before the pointer advances.
                            if (SignIn.getDayState(GameData.getInstance().loginDays) <= 1) {
                                SignIn.setDayState(GameData.getInstance().loginDays, 3);
                            }
                            // Moves the sign-in day forward; from day 7 it reaches 8 and wraps to
                            // 1, days 2 to 7 are cleared to 0, and day 1 is then set to 1 below.
                            GameData.getInstance().loginDays++;
                            if (GameData.getInstance().loginDays > 7) {
                                GameData.getInstance().loginDays = 1;
                                for (byte day = 2; day <= 7; day = (byte) (day + 1)) {
                                    SignIn.setDayState(day, 0);
                                }
                            }
                            // Whichever day is now current is always set to 1, the offered state.
                            SignIn.setDayState(GameData.getInstance().loginDays, 1);
                            PowerPanel.getCurrent().setFunctionEnabled(26, true);
                            GameData.getInstance().signInRewardTaken = 0;
                            // Sign-in states are saved before the view is refreshed.
                            SignIn.save();
                            SignIn.refresh();
                            ActivityRewardWindow.markDirty(true);
                            GameData.getInstance().teamRoles[GameData.selfIndex].dailyGiftTaken = false;
                            GameData.getInstance().teamRoles[GameData.selfIndex].dailyWorshipDone = false;
                            NpcDialog.reserved();
                            GameData.getInstance().teamRoles[GameData.selfIndex].dailyDonateTimes = 0;
                            GameData.getInstance().teamRoles[GameData.selfIndex].dailyHelpTimes = 0;
                            // Daily quest progress and step counts are cleared only in modes 2 and
                            // 5, and only if a daily quest exists.
                            if (ModeManager.getMode() == 2 || ModeManager.getMode() == 5) {
                                if (GameData.getInstance().hasDailyQuest()) {
                                    GameData.getInstance().teamRoles[GameData.selfIndex].dailyQuest.progress = 0;
                                    for (int i5 = 0; i5 < GameData.getInstance().teamRoles[GameData.selfIndex].dailyQuest.steps.length; i5++) {
                                        GameData.getInstance().teamRoles[GameData.selfIndex].dailyQuest.steps[i5].count = 0;
                                    }
                                }
                                GameData.getInstance().teamRoles[GameData.selfIndex].modeTimes = 0;
                            }
                            GameData.getInstance().teamRoles[GameData.selfIndex].dailyStats.count = 0;
                            GameData.getInstance().donateTimes = 0;
                            GameData.getInstance().worshipTimes = 0;
                            GameData.getInstance().dailyChanged = true;
                            GameData.getInstance().escortTimes = 0;
                            GameData.getInstance().robTimes = 0;
                            GameData.getInstance().rescueTimes = 0;
                            GameData.getInstance().prayTimes = 0;
                            SkillPanel.resetDaily();
                            GameData.getInstance().dailyRecords = null;
                            GameData.getInstance().luckyDrawn = false;
                            GameData.getInstance().luckyDrawTimes = 0;
                            GameData.getInstance().giftTimes = 0;
                            RefinePanel.resetDaily();
                            GameData.getInstance().treasureTimes = 0;
                            GameData.getInstance().treasureBuyTimes = 0;
                            // Function 44 is added to anims5 only when bgShown is false and
                            // Navigator is neither 19 nor -5.
                            if (!this.game.bgShown && this.game.Navigator != 19 && this.game.Navigator != -5) {
                                this.game.anims5 = PowerPanel.addFunctionById(this.game.anims5, 44);
                            }
                            DailyPanel.resetDaily();
                            // Fight and buy counts are cleared for every team role, not only the
                            // player's own.
                            for (int i6 = 0; i6 < GameData.getInstance().teamRoles.length; i6++) {
                                GameData.getInstance().teamRoles[i6].fightTimes = 0;
                                GameData.getInstance().teamRoles[i6].buyTimes = 0;
                            }
                            MapPanel.resetDaily();
                            BossMapScreen.refreshTimers();
                            ModeManager.resetDaily();
                            GuildPanel.setContribution(0);
                            PowerPanel.getCurrent().refreshFunctions();
                            LotteryScreen.resetDaily();
                            PetSkillPanel.FreeRefreshCount = PetSkillPanel.DefaultPage;
                        } else if (GameUtil.parseFlag(arr10[0]) == 0) {
                            // Failed reset: the server sends its time, and the offset is stored as
                            // local clock minus server time, e.g. local 10,000 and server 9,400
                            // give 600.
                            GameData.serverTimeOffset = System.currentTimeMillis() - GameUtil.parseLong(arr10[1]);
                            GameData.onServerTimeSynced();
                            DebugLog.debug(CityScene.logTag, "HttpListener_game", "请神免费次数重置时间失败，获得新的服务器系统时间，重置时间=" + CommonUtil.formatDateTime(GameData.getInstance().resetDate) + ",新的服务器系统时间=" + CommonUtil.formatDateTime(GameData.getServerTime()));
                            // The reset timer is re-armed with the remaining gap between the
                            // stored reset time and the corrected server time.
                            GameData.getInstance().resetTimer.reset(GameData.getInstance().resetDate - GameData.getServerTime());
                        }
                    }
                }

                else if (action == 906) {
                    // The reply is the player's arena rank alone, stored before the arena UI is
                    // opened.
                    GameData.getInstance().teamRoles[GameData.selfIndex].jjcRanking = GameUtil.parseInt(d);
                    this.game.openUI(19, 0, 0);
                }

                else if (action == 326) {
                    String[] arr3 = GameUtil.split(d, ",");
                    if (arr3 != null) {
                        if (GameUtil.parseFlag(arr3[0]) == 1) {
                            // The next grant is measured from the previous half-hour slot,
                            // 1,800,000 ms later, not from now; then 5 stamina is added.
                            GameData.getInstance().energyStartTime += 1800000L;
                            GameData.getInstance().addEnergy(326, 1, 5);
                            DebugLog.debug(CityScene.logTag, "HttpListener_game", "半小时加5点体力成功");
                        } else if (GameUtil.parseFlag(arr3[0]) == 0) {
                            GameData.serverTimeOffset = System.currentTimeMillis() - GameUtil.parseLong(arr3[1]);
                            GameData.onServerTimeSynced();
                            DebugLog.debug(CityScene.logTag, "HttpListener_game", "半小时加5点体力失败，获得新的服务器系统时间，加体力时间=" + CommonUtil.formatDateTime(GameData.getInstance().energyStartTime) + ",新的服务器系统时间=" + CommonUtil.formatDateTime(GameData.getServerTime()));
                            // Failed grant: after the time resync the energy timer waits out the
                            // gap between energyStartTime and the corrected server time.
                            GameData.getInstance().energyTimer.reset(GameData.getInstance().energyStartTime - GameData.getServerTime());
                        }
                    }
                }

                else if (action == 354) {
                    String[] arr4 = GameUtil.split(d, ",");
                    if (arr4 != null) {
                        if (GameUtil.parseFlag(arr4[0]) == 1) {
                            GameData.getInstance().addEnergy(354, 1, 5);
                            DebugLog.debug(CityScene.logTag, "HttpListener_game", "5分钟加5点体力成功");
                            // The stamina tip is shown only if the power panel built one.
                            if (PowerPanel.getCurrent().tipView != null) {
                                PowerPanel.getCurrent().tipView.visible = true;
                            }
                        } else if (GameUtil.parseFlag(arr4[0]) == 0) {
                            GameData.serverTimeOffset = System.currentTimeMillis() - GameUtil.parseLong(arr4[1]);
                            GameData.onServerTimeSynced();
                            DebugLog.debug(CityScene.logTag, "HttpListener_game", "5分钟加5点体力失败，获得新的服务器系统时间，加体力时间=" + CommonUtil.formatDateTime(GameData.getInstance().energyStartTime) + ",新的服务器系统时间=" + CommonUtil.formatDateTime(GameData.getServerTime()));
                            // The quick-add timer is unregistered and dropped before
                            // checkQuickAddPower runs, so the check sees no timer.
                            DialogManager.getInstance().unregister(PowerPanel.getCurrent().quickAddTimer);
                            PowerPanel.getCurrent().quickAddTimer = null;
                            PowerPanel.getCurrent().checkQuickAddPower();
                        }
                    }
                }

                else if (action == 907) {
                    // Reply is "issueTime,amount,hasAward"; all three fields are read without a
                    // null check.
                    String[] arr5 = GameUtil.split(d, ",");
                    DebugLog.debug(CityScene.logTag, "HttpListener_game", "竞技场奖励发放时间=" + CommonUtil.formatDateTime(GameUtil.parseLong(arr5[0])) + ",服务器系统时间=" + CommonUtil.formatDateTime(GameData.getServerTime()));
                    GameData.getInstance().jjcAwardIssueTime = GameUtil.parseLong(arr5[0]);
                    // The timer fires 15 minutes (900,000 ms) after the issue time; an issue time
                    // 600,000 ms ahead gives 1,500,000 ms.
                    GameData.getInstance().jjcTimer.reset(GameUtil.parseLong(arr5[0]) - GameData.getServerTime() + 900000L);
                    GameData.getInstance().jjcAmount = GameUtil.parseInt(arr5[1]);
                    GameData.getInstance().jjcAwardHave = GameUtil.parseBool(arr5[2]);
                    // An unclaimed award enables function 19 and posts a public notice; a claimed
                    // one leaves both as they are.
                    if (GameData.getInstance().jjcAwardHave) {
                        PowerPanel.getCurrent().setFunctionEnabled(19, true);
                        MessageManager2.getInstance().addNoticeSimple("竞技场", "您的<0xffff0000>竞技场奖励</>还未领取，赶快去拿取丰厚奖励吧。", 19, GameData.getServerTime(), MessageManager2.TYPE_PUBLIC);
                    }
                    if (ArenaScreen.instance != null) {
                        ArenaScreen.instance.resetClaimButton();
                    }
                }

                else if (action == 332) {
                    // The three privilege rewards share playRewardAnimation and differ only in
                    // privilegeState: 1 here, 2 for 328, 3 for 352.
                    this.game.privilegeState = (byte) 1;
                    this.game.playRewardAnimation();
                }

                else if (action == 328) {
                    String[] arr6 = GameUtil.split(d, ",");
                    if (arr6 != null) {
                        if (GameUtil.parseFlag(arr6[0]) == 1) {
                            this.game.privilegeState = (byte) 2;
                            this.game.playRewardAnimation();
                        } else if (GameUtil.parseFlag(arr6[0]) == 0) {
                            // On failure the second field is stored as onlineAwardLen and the
                            // online reward timer is re-checked with it.
                            long timeLeft = GameUtil.parseLong(arr6[1]);
                            DebugLog.debug(CityScene.logTag, "HttpListener_game", "领取在线奖励失败，已在线时间=" + CommonUtil.formatClock(timeLeft) + "秒");
                            GameData.getInstance().onlineAwardLen = timeLeft;
                            this.game.checkOnlineRewardTimer();
                        }
                    }
                }

                else if (action == 352) {
                    this.game.privilegeState = (byte) 3;
                    this.game.playRewardAnimation();
                }

                else if (action == 333) {
                    // Meditation starts at the current server time with exp reset to 0; the timer
                    // length is bossHours converted to ms, e.g. 2 hours gives 7,200,000.
                    GameData.getInstance().bossState = 1;
                    GameData.getInstance().bossStartTime = GameData.getServerTime();
                    long bossTime = GameData.getInstance().bossHours * 60 * 60 * 1000;
                    this.game.startPracticeTimer(bossTime);
                    GameData.getInstance().bossExp = 0;
                }

                else if (action == 334) {
                    // Reply is a comma list whose second number is the exp gained; it goes both to
                    // bossExp and, with kind 3, to the role.
                    int[] data = GameUtil.splitInts(d, ",");
                    GameData.getInstance().bossExp += data[1];
                    GameData.getInstance().addExp(data[1], 3);
                }

                else if (action == 335) {
                    // Meditation ends: exp is added and shown only when positive, but state, idle
                    // time and the timer are reset in every case.
                    int exp = GameUtil.parseInt(d);
                    if (exp > 0) {
                        GameData.getInstance().bossExp += exp;
                        MessageBox.show("提示", "打坐+" + exp + "经验", null);
                        GameData.getInstance().addExp(exp, 3);
                    }
                    GameData.getInstance().bossState = 0;
                    this.game.idleStartTime2 = 0L;
                    if (GameData.getInstance().bossTimer != null) {
                        GameData.getInstance().bossTimer.setFinished(true);
                    }
                }

                else if (action == 336) {
                    // Only a reply to a request marked 80 adds a pet; otherwise 336 does nothing,
                    // and awardFlag is cleared only inside this block.
                    if (this.requestMode == 80) {
                        JSONArray arr7 = new JSONArray(d);
                        if (arr7 != null) {
                            Pet[] pets = GameData.getInstance().pets;
                            // The pet is built from the reply's second element first, then its
                            // first.
                            Pet newPet = new Pet(arr7.optInt(1), arr7.optInt(0));
                            GameData.getInstance().pets = Pet.appendPet(pets, newPet);
                            // When this is the only pet, it becomes the main and current pet, tied
                            // to the player's role.
                            if (GameData.getInstance().pets.length <= 1) {
                                Pet[] pets2 = GameData.getInstance().pets;
                                pets2[0].isMain = true;
                                GameData.getInstance().petCurrent = GameData.getInstance().pets[0];
                                GameData.getInstance().petCurrent.battleField = GameData.getInstance().teamRoles[GameData.selfIndex];
                            }
                            // The current pet is attached to the player, animated, placed 50 px
                            // left of and above the role, and added to the layer manager.
                            if (GameData.getInstance().petCurrent != null) {
                                GameData.getInstance().teamRoles[GameData.selfIndex].pet = GameData.getInstance().petCurrent;
                                Animation2 ani = new Animation2();
                                ani.load(GameData.getInstance().petCurrent.getPicPath(), "pics", 10);
                                GameData.getInstance().petCurrent.setAnimation(ani);
                                GameData.getInstance().petCurrent.setAction(1);
                                GameData.getInstance().petCurrent.setPosition(GameData.getInstance().teamRoles[GameData.selfIndex].posX - 50, GameData.getInstance().teamRoles[GameData.selfIndex].posY - 50);
                                GameData.getInstance().petCurrent.setVisible(true);
                                GameData.getInstance().petCurrent.kind = (byte) 1;
                                GameData.getInstance().petCurrent.setState((byte) 7);
                                this.game.layerManager.add(GameData.getInstance().petCurrent);
                            }
                        }
                        this.game.awardFlag = false;
                    }
                }

                else if (action == 1701) {
                    // The JSON reply replaces the friend invite list before the caller is told
                    // with code 2.
                    FriendInvitePanel.updateList(new JSONArray(d));
                    CityScene.notifyResult(this.game, action, 2, null);
                }

                else if (action == 1920 || action == 1921) {
                    // 1920's map is already loading (enterWipeMode); leaving it goes back to the city as returnCity does, without its copy's bookkeeping.
                    if (action == 1921) {
                        this.game.switchState(this.game.cityData.getId(), 3);
                    }
                }

                else if (action == 807) {
                    // All three kill reports are cleared first, so a section missing from the
                    // reply stays null.
                    this.game.firstKillNames = null;
                    this.game.lowestLevelKillNames = null;
                    JSONArray arr8 = new JSONArray(d);
                    if (arr8 != null) {
                        JSONArray jsonArray = arr8.optJSONArray(0);
                        // An empty section is detected by its text being "[]"; each entry [int,
                        // int, string, int] becomes four strings.
                        if (jsonArray != null && !jsonArray.toString().equals("[]")) {
                            this.game.firstKillNames = new String[]{"" + jsonArray.optInt(0), "" + jsonArray.optInt(1), jsonArray.optString(2), "" + jsonArray.optInt(3)};
                        }
                        JSONArray jsonArray2 = arr8.optJSONArray(1);
                        if (jsonArray2 != null && !jsonArray2.toString().equals("[]")) {
                            this.game.lowestLevelKillNames = new String[]{"" + jsonArray2.optInt(0), "" + jsonArray2.optInt(1), jsonArray2.optString(2), "" + jsonArray2.optInt(3)};
                        }
                        // The recent-kill table is rebuilt row by row with appendRow, one row per
                        // non-null entry in the third section.
                        this.game.listButtonLabels = (String[][]) null;
                        JSONArray jsonArray3 = arr8.optJSONArray(2);
                        if (jsonArray3 != null && !jsonArray3.toString().equals("[]")) {
                            for (byte i4 = 0; i4 < jsonArray3.length(); i4 = (byte) (i4 + 1)) {
                                JSONArray nl = jsonArray3.optJSONArray(i4);
                                if (nl != null) {
                                    this.game.listButtonLabels = GameUtil.appendRow(this.game.listButtonLabels, new String[]{"" + nl.optInt(0), "" + nl.optInt(1), nl.optString(2), "" + nl.optInt(3)});
                                }
                            }
                        }
                    }
                    DebugLog.dumpStrings(CityScene.logTag, "HttpListener_game", this.game.firstKillNames, "最先击杀");
                    DebugLog.dumpStrings(CityScene.logTag, "HttpListener_game", this.game.lowestLevelKillNames, "最低等级击杀");
                    DebugLog.dumpStringMatrix(CityScene.logTag, "HttpListener_game", this.game.listButtonLabels, "最近击杀");
                    // With no report at all a "no reports" box is shown; otherwise, only in state
                    // 0, the award and menu fields are cleared.
                    if (this.game.firstKillNames == null && this.game.lowestLevelKillNames == null && this.game.listButtonLabels == null) {
                        MessageBox.show("提示", "暂无战报", null);
                    } else if (this.game.state == 0) {
                        this.game.awardFinished = true;
                        this.game.privilegeLabel = null;
                        this.game.menuBg = null;
                    }
                }

                else if (action == 808) {
                    // The reply text becomes the title before the map is reset.
                    this.game.titleText = d;
                    this.game.resetMap();
                }

                else if (action == 705) {
                    int taskId = GameUtil.parseInt(d);
                    // A task id already in the finished list is ignored, leaving the NPC dialog
                    // and the wait dialog as they are.
                    if (!GameUtil.contains(Task.taskManager.getFinishedIds(), taskId)) {
                        Task.taskManager.markDone(taskId);
                        if (NpcDialog.getInstance() != null) {
                            // titleShown is set by the 349 branch when it asks for a new reward
                            // task; here it selects refreshing the reward option over adding a
                            // task option, and is consumed.
                            if (this.game.titleShown) {
                                NpcDialog.refreshRewardOption();
                                this.game.titleShown = false;
                            } else {
                                NpcDialog.getInstance().addTaskOption();
                            }
                        }
                        WaitDialog.hide();
                    }
                }

                else if (action == 349) {
                    String[] arr9 = GameUtil.split(d, ",");
                    if (arr9 != null) {
                        if (GameUtil.parseFlag(arr9[0]) == 1) {
                            // Success logs a 349 event with value 1 and refreshes the NPC reward
                            // option.
                            GameData.getInstance().logEvent(349, 1, 1, GameData.getServerTime());
                            NpcDialog.refreshRewardOption();
                            DebugLog.debug(CityScene.logTag, "HttpListener_game", "悬赏任务次数加成功");
                            // With no reward task found, one is requested and the method returns,
                            // skipping the awardFlag clear.
                            if (NpcDialog.findTask() == null) {
                                this.game.titleShown = true;
                                this.game.sendGetNewRewardTask(true);
                                return;
                            }
                        } else if (GameUtil.parseFlag(arr9[0]) == 0) {
                            GameData.serverTimeOffset = System.currentTimeMillis() - GameUtil.parseLong(arr9[1]);
                            GameData.onServerTimeSynced();
                            DebugLog.debug(CityScene.logTag, "HttpListener_game", "悬赏任务次数加失败，获得新的服务器系统时间=" + CommonUtil.formatDateTime(GameData.getServerTime()));
                        }
                    }
                }

                else if (action == 2807) {
                    DebugLog.print(CityScene.logTag + "===>" + d);
                    // The parsed result goes to the lottery screen, whose waiting flag is dropped
                    // only if the screen exists.
                    LotteryScreen.onResult(new JSONObject(d));
                    if (LotteryScreen.getInstance() != null) {
                        LotteryScreen.getInstance().waiting = false;
                    }
                }

            } else if (r == 1) {
                // An error the scene handles itself ends the method here, without the per-action
                // handling or the awardFlag clear.
                if (CityScene.getInstance() == null || !CityScene.getInstance().handleNetworkError(d)) {
                    if (action == 802) {
                        // Only the exact "体力不足" message shows a box, but the copy panel's
                        // requesting flag is cleared for any 802 error.
                        if (d.equals("体力不足")) {
                            MessageBox.show("提示", "体力不足", null);
                        }
                        if (CopyMapPanel.getInstance() != null) {
                            CopyMapPanel.getInstance().requesting = false;
                        }
                    } else if (action == 803) {
                        // a failed battle request needs no further handling
                    } else if (action == 702) {
                        // When the task was already accepted or ended, the held task is dropped;
                        // salaryFlag is cleared for any 702 error.
                        if (d.equals("已接受或已结束")) {
                            this.game.acceptedTask = null;
                            MessageBox.show("提示", "任务已接受或已结束", null);
                        }
                        this.game.salaryFlag = false;
                    } else if (action == 703) {
                        // When the task was already finished, the held task is dropped; isSaving
                        // is cleared for any 703 error.
                        if (d.equals("任务已结束")) {
                            this.game.completedTask = null;
                            MessageBox.show("提示", "任务已结束", null);
                        }
                        this.game.isSaving = false;
                    } else if (action == 323) {
                        // A failed city change still notifies with code 2, as a success does.
                        CityScene.notifyResult(this.game, action, 2, null);
                    } else if (action == 333) {
                        // An "already meditating" error keeps bossState; any other error resets it
                        // to 0.
                        if (!d.equals("已经在打坐状态")) {
                            GameData.getInstance().bossState = 0;
                        }
                        this.game.idleStartTime2 = 0L;
                    } else if (action == 332) {
                        // Salary already taken: the reward is marked done, and function 33 is
                        // removed if it has rects on the panel or else disabled when no award is
                        // pending.
                        if (d.equals("你已领取了今日俸禄")) {
                            this.game.copyPending = false;
                            GameData.getInstance().onlineRewardDone = true;
                            if (PowerPanel.getCurrent().getFunctionRects(33) != null) {
                                this.game.anims3 = PowerPanel.removeFunctionById(this.game.anims3, 33);
                                PowerPanel.getCurrent().setFunctionEnabled(33, false);
                            } else if (!GameData.getInstance().awardPending) {
                                PowerPanel.getCurrent().setFunctionEnabled(33, false);
                            }
                            this.game.state = (byte) 0;
                        }
                    } else if (action == 328) {
                        // All online awards taken: the award number is set to 100 with no time,
                        // and the timer check sees that state.
                        if (d.equals("在线奖励已领完")) {
                            GameData.getInstance().onlineAwardNum = 100;
                            GameData.getInstance().onlineAwardLen = 0L;
                            this.game.checkOnlineRewardTimer();
                        }
                    } else if ((action == 501 || action == 1701) && d.endsWith("功能尚未开启")) {
                        CityScene.notifyResult(this.game, action, 2, null);
                    }
                } else {
                    return;
                }
            } else if (r == 3 && this.game.handleNetworkError(d)) {
                // A network error the scene handles ends the method without clearing awardFlag; an
                // unhandled one falls through to the clear.
                return;
            }
            // The six skipped actions are the timed and award ones (stamina, meditation, pet),
            // which must not reset awardFlag; 336 clears it itself when it applies.
            if (action != 336 && action != 333 && action != 334 && action != 335 && action != 326 && action != 354) {
                this.game.awardFlag = false;
            }
        } catch (Exception e) {
            // The same rule runs when parsing or handling throws, so an error does not leave
            // awardFlag set for the other actions.
            if (action != 336 && action != 333 && action != 334 && action != 335 && action != 326 && action != 354) {
                this.game.awardFlag = false;
            }
            // The exception is only printed; the rest of that branch's updates are skipped.
            e.printStackTrace();
        }
    }
}
