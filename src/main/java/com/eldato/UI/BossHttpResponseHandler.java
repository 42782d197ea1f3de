/*
 * Handles the server replies for the field boss page and writes the results into FieldBossView's
 * instance and static state. On success, a fight result stores the result code and damage and
 * starts the fight display and its timers. An attack charge takes coins and drops the revive
 * timer. Boss data rebuilds HP, stats, other players, the ranking and the revive timer, then calls
 * applyBossState. Leaving switches the city scene, and a damage list fills rankRows. On failure,
 * the player is placed again, the data request is retried, or the map is still left.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionLogger;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONObject;

class BossHttpResponseHandler implements TextListener {
  final FieldBossView page;

  BossHttpResponseHandler(FieldBossView fieldBossView) {
    page = fieldBossView;
  }

  // act 2802: fight result, 2804: boss data, 2805: leave boss map, 2810: damage list
  @Override
  public void onText(int act, int result, String strData) {
    try {
      DebugLog.verboseCall(FieldBossView.logTag, 
          "HttpListener_wildBoss", "联网监听act=" + NetRequest.lastMessages.get(Integer.valueOf(act)) + ",result=" + result + ",strData=" + strData);
      // A result of 0 means success. Any other value takes the error branch below, where strData
      // carries the server's message.
      if (result == 0) {
        if (act == 2802) {
          DebugLog.verbose(FieldBossView.logTag, "发送野BOSS战斗数据 ==>" + strData);
          page.initData = new JSONObject(strData);
          // startX holds the fight outcome, not a coordinate: BossFightResultListener acts on 1
          // and 2. lastDamage is the amount that listener subtracts from boss HP.
          page.startX = page.initData.optInt("result");
          page.lastDamage = page.initData.optInt("damage");
          page.state = 3;
          page.uiState = 1;
          // Picks a battle sound at a random index from 0 to battleSounds.length - 1.
          App.getInstance().playSound(GameData.battleSounds[CommonUtil.randomInt(0, GameData.battleSounds.length -1)], 100, true);
          page.autoFightOn = false;
          if (FieldBossView.currentBoss.kind == 1)
            FieldBossView.currentBoss.rewardFlag = true; 
          // The fight shows its skip button, made hidden. The refresh countdown is created once
          // and then reset. On later fights the skip button stays disabled until
          // BossRefreshListener enables it again.
          if (page.skipButton != null)
            page.skipButton.setVisible(true);
          if (page.battleRoot == null) {
            page.battleRoot = new Countdown(DialogManager.getInstance(), page.wildBossRefreshMs, new BossRefreshListener(this));
            DialogManager.getInstance().add(page.battleRoot);
          } else {
            if (page.skipButton != null)
              page.skipButton.setEnabled(false); 
            page.battleRoot.reset(page.wildBossRefreshMs);
          } 
          page.startReviveTimer(FieldBossView.dataTimeoutMs);
        } else if (act != 2801) {
          if (act == 2803) {
            page.joinButton.setActive(false);
            // The charge starts at 10 and grows by 5 for each earlier attack, capped at maxRank.
            // With attackCount 3 it is 25, or 20 if maxRank is 20. attackCount goes up only after
            // the cost is taken, so the next charge is 5 higher.
            int i = (FieldBossView.currentBoss.attackCount * 5) + 10;
            int cost = i;
            if (i > page.maxRank)
              cost = page.maxRank; 
            FieldBossView.currentBoss.attackCount++;
            GameData.getInstance().addCoin(2803, -1, -cost);
            DialogManager.getInstance().remove(FieldBossView.reviveTimer);
            FieldBossView.reviveTimer = null;
          } else if (act == 2804) {
            // The log buffer is static and only grows, so each write sends every boss data reply
            // received so far.
            if (FieldBossView.fetchLog == null)
              FieldBossView.fetchLog = new StringBuffer(); 
            FieldBossView.fetchLog.append("|野获取数据：" + strData);
            ActionLogger.logToFileWithPrefix("野BOSS获取数据", 0, 0, FieldBossView.fetchLog.toString(), false);
            DebugLog.verbose(FieldBossView.logTag, "野BOSS获取数据 ==>" + strData);
            JSONObject json = new JSONObject(strData);
            if (json != null) {
              JSONArray bossArray = json.optJSONArray("boss");
              // At least 4 entries are required, yet indices 6 to 9 are read too. optInt and
              // optLong give 0 for any that are absent.
              if (bossArray != null && bossArray.length() >= 4) {
                page.hpTextY = bossArray.optInt(0);
                FieldBossView.excessHp = bossArray.optLong(1);
                page.bossLevelTmp = bossArray.optInt(2);
                page.rankCount = bossArray.optInt(3);
                page.bossHpInit = bossArray.optLong(6);
                page.bossAtk = bossArray.optInt(7);
                page.bossLevel = bossArray.optInt(8);
                page.bossDef = bossArray.optInt(9);
              } 
              JSONArray roleArray = json.optJSONArray("role");
              // bossInfo and roleList are cleared first, so players missing from this reply do not
              // remain.
              FieldBossView.bossInfo = null;
              GameData.getInstance().roleList = null;
              if (roleArray != null)
                for (int i = 0; i < roleArray.length(); i++) {
                  JSONArray row = roleArray.getJSONArray(i);
                  // Skips the local player's own row and any row with fewer than 5 entries. The
                  // five strings kept from each other row become a new row.
                  if (!row.optString(1).equals(GameData.getInstance().teamRoles[GameData.selfIndex].name) && row.length() > 4)
                    FieldBossView.bossInfo = GameUtil.appendRow(FieldBossView.bossInfo, new String[] { row.optString(0), row.optString(1), row.optString(2), row.optString(3), row.optString(4) }); 
                }  
              JSONArray rankArray = json.optJSONArray("rank");
              if (rankArray != null) {
                // Each rank row gets 6 slots; cells beyond a row's length stay null.
                FieldBossView.rankList = (String[][])Array.newInstance(String.class, new int[] { rankArray.length(), 6 });
                for (int i = 0; i < rankArray.length(); i++) {
                  JSONArray row = rankArray.getJSONArray(i);
                  for (int b = 0; b < row.length(); b++)
                    FieldBossView.rankList[i][b] = row.optString(b); 
                } 
              } 
              JSONArray selfArray = json.optJSONArray("self");
              if (selfArray != null && selfArray.length() > 1) {
                // selfArray[1] is a time on the server clock. The revive timer runs for its
                // distance from now plus dataTimeoutMs, for example 10000 - 4000 + 3000 = 9000.
                page.startReviveTimer(selfArray.optLong(1) - GameData.getServerTime() + FieldBossView.dataTimeoutMs);
                FieldBossView.currentBoss.attackCount = selfArray.optInt(2);
              } 
              // totalDamage is 0 when "dama" is missing. It is the divisor for the percentages
              // drawn by BossDamageRankItemView.
              FieldBossView.totalDamage = json.optInt("dama");
            } 
            page.applyBossState();
            page.needRequest = true;
          } else if (act == 2805) {
            if (FieldBossView.leaveLog == null)
              FieldBossView.leaveLog = new StringBuffer(); 
            FieldBossView.leaveLog.append("|离开BOSS地图：" + strData);
            ActionLogger.logToFileWithPrefix("离开BOSS地图", 0, 0, FieldBossView.leaveLog.toString(), false);
            CityScene.getInstance().switchState(CityScene.getInstance().cityData.getId(), 3);
            page.close();
          } else if (act == 2810) {
            if (FieldBossView.rankLog == null)
              FieldBossView.rankLog = new StringBuffer(); 
            FieldBossView.rankLog.append("| 获取伤害列表：" + strData);
            ActionLogger.logToFileWithPrefix(" 获取伤害列表", 0, 0, FieldBossView.rankLog.toString(), false);
            JSONArray list = new JSONArray(strData);
            if (list != null) {
              // Two columns, the name and then the damage string, which is what
              // BossDamageRankItemView reads.
              page.rankRows = (String[][])Array.newInstance(String.class, new int[] { list.length(), 2 });
              for (int i = 0; i < list.length(); i++) {
                JSONArray row = list.optJSONArray(i);
                page.rankRows[i][0] = row.optString(0);
                page.rankRows[i][1] = row.optString(1);
              } 
            } 
            // The list view is built only once requestStage has reached 5. Replies before that
            // only store rankRows.
            if (page.requestStage >= 5 && page.rankRows != null) {
              page.buildRankView();
              page.rankReady = true;
            } 
          } 
        } 
      } else {
        // Errors the scene handles itself end here, before requesting is reset at the bottom.
        if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData))
          return;
        if (act == 2802) {
          DebugLog.verbose(FieldBossView.logTag, " ============== 发送BOSS战斗失败");
          // A failed fight still places the player at a random point in the winSteps area and
          // shows the server's message. It also allows entering again and finishes and removes any
          // pending battle event.
          int i = CommonUtil.randomInt(FieldBossView.currentBoss.winSteps[0], FieldBossView.currentBoss.winSteps[0] + FieldBossView.currentBoss.winSteps[2]);
          int j = CommonUtil.randomInt(FieldBossView.currentBoss.winSteps[1], FieldBossView.currentBoss.winSteps[1] + FieldBossView.currentBoss.winSteps[3]);
          GameData.getInstance().teamRoles[GameData.selfIndex].posX = (short)i;
          GameData.getInstance().teamRoles[GameData.selfIndex].posY = (short)j;
          CityScene.getInstance().centerView(GameData.getInstance().teamRoles[GameData.selfIndex].posX, GameData.getInstance().teamRoles[GameData.selfIndex].posY, Graphics.getWidth(), Graphics.getHeight());
          MessageBox.show("提示", strData, null);
          page.canEnter = true;
          if (page.battleEvent != null) {
            page.battleEvent.setFinished(true);
            DialogManager.getInstance().remove(page.battleEvent);
            page.battleEvent = null;
          } 
          App.getInstance().getUiManager().clear();
        } else if (act == 2804) {
          // Failed boss data moves the page to state 4 and sets needRequest again.
          page.state = 4;
          page.needRequest = true;
        } else if (act == 2805) {
          CityScene.getInstance().switchState(CityScene.getInstance().cityData.getId(), 3);
          page.close();
        }
      }
    // Cleared here and in the catch, so a reply that throws while parsing does not leave the page
    // marked as requesting.
    page.requesting = false;
    } catch (Exception exception) {
      page.requesting = false;
      exception.printStackTrace();
    } 
  }
}
