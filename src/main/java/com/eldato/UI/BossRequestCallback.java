package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.ClearDialogListener;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the world boss replies of BossMapScreen: 2351/2501 join (the boss's level, HP and
 * stats), 2352/2502 fight (the battle's init data, which starts the loading phase and the revive
 * countdown), 2353 revive ({"cost": the gold taken}),
 * 2354/2504 the damage ranking and 2355/2505 leave. Every path clears screen.requestSent.
 */
class BossRequestCallback implements TextListener {
   final BossMapScreen screen;

   BossRequestCallback(BossMapScreen screen) {
      this.screen = screen;
   }

   @Override
   public void onText(int act, int result, String strData) {
      try {
         DebugLog.verboseCall(BossMapScreen.logTag, "HttpListener_worldBoss", "联网监听act=" + NetRequest.lastMessages.get(Integer.valueOf(act)) + ",result=" + result + ",strData=" + strData);
         GameData data = GameData.getInstance();
         if (result == 0) {
            if (act == 2351 || act == 2501) {
               // {"boss": [level, maxHp, hpLeft, atk, def, spd]}
               JSONArray boss = new JSONObject(strData).optJSONArray("boss");
               if (boss != null) {
                  data.bossLevel = boss.optInt(0);
                  screen.enemyMaxHp = boss.optLong(1);
                  data.bossHpLeft = boss.optLong(2);
                  screen.enemyAtk = boss.optInt(3);
                  screen.enemyDef = boss.optInt(4);
                  screen.enemySpd = boss.optInt(5);
               }
               screen.onBattleResult();
               screen.onEnterStage();
               // the loader (CityScene.loadBossResources) waits for the join's reply
               screen.needsRefresh = true;
            } else if (act == 2352 || act == 2502) {
               screen.battleInitJson = new JSONObject(strData);
               screen.lastDamage = screen.battleInitJson.optInt("damage");
               JSONObject init = screen.battleInitJson.optJSONObject("initdata");
               data.bossBattleConfig = init == null ? null : CommonUtil.getIntArray(init, "enemypos");
               screen.state = 2;
               screen.phase = 1;
               // the fight starts the revive countdown, as the field boss's fight reply (2802) does
               BossMapScreen.reviveTimer = new Countdown(DialogManager.getInstance(), BossMapScreen.oneMinuteMs, new ClearDialogListener(data));
               DialogManager.getInstance().addCountdown(BossMapScreen.reviveTimer);
            } else if (act == 2353) {
               data.addCoin(2353, -1, -new JSONObject(strData).optInt("cost"));
               if (BossMapScreen.reviveTimer != null) {
                  BossMapScreen.reviveTimer.setFinished(true);
                  DialogManager.getInstance().removeCountdown(BossMapScreen.reviveTimer);
                  BossMapScreen.reviveTimer = null;
               }
            } else if (act == 2354 || act == 2504) {
               // {"rank": [[role id, name, damage], ...], "mydamage": n, "hp": hpLeft}: the rows as
               // the map draws them and the top-five push (602/702) updates them, by role id
               JSONObject json = new JSONObject(strData);
               JSONArray rank = json.optJSONArray("rank");
               data.worldBossRankTable = null;
               if (rank != null) {
                  data.worldBossRankTable = new String[rank.length()][3];
                  for (int i = 0; i < rank.length(); i++) {
                     JSONArray row = rank.optJSONArray(i);
                     data.worldBossRankTable[i][0] = row == null ? "0" : row.optString(0);
                     data.worldBossRankTable[i][1] = row == null ? "" : row.optString(1);
                     data.worldBossRankTable[i][2] = row == null ? "0" : row.optString(2);
                  }
               }
               data.myDamageRecord = json.optLong("mydamage");
               if (json.has("hp")) {
                  data.bossHpLeft = json.optLong("hp");
               }
            } else if (act == 2355 || act == 2505) {
               CityScene.getInstance().switchState(CityScene.getInstance().cityData.getId(), 3);
               screen.close();
            }
         } else {
            // CityScene gets the first chance at the error; otherwise it is shown, and a failed
            // fight lets the player start again while a failed leave leaves anyway.
            screen.requestSent = false;
            if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData)) {
               return;
            }
            MessageBox.show("提示", strData, null);
            if (act == 2352 || act == 2502) {
               screen.canStart = true;
               screen.forceAllow = false;
            } else if (act == 2355 || act == 2505) {
               CityScene.getInstance().switchState(CityScene.getInstance().cityData.getId(), 3);
               screen.close();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      screen.requestSent = false;
   }
}
