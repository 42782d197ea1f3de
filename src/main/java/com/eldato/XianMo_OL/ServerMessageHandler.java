/*
 * Applies server events to the GameData singleton. Event 507 carries a JSON array of kind and
 * value, and the kind picks a counter to add to or a field to set. Event 365 with a non-empty
 * payload forwards the value of activity 75 to ActitivitisesWap. Other events are only logged, and
 * any exception while parsing or applying is caught and printed.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.ActitivitisesWap;

import org.json.JSONArray;

public class ServerMessageHandler implements ResultListener {
   final CityScene game;

   ServerMessageHandler(CityScene game) {
      this.game = game;
   }

   @Override
   public void onEvent(int i, String strData, boolean bool, long l) {
      DebugLog.print("act = " + i + ", strData = " + strData + " ,online = " + bool + " , time = " + l);
      
      try {
         if (i == 507) {
            JSONArray array = new JSONArray(strData);
            // optInt gives 0 for a missing or non-numeric element, so a short array yields kind 0,
            // which no case matches.
            int addType = array.optInt(0);
            int value = array.optInt(1);
            switch(addType) {
            case 1:
               // Add calls pass the event id and 2 as their cmd and reason arguments.
               GameData.getInstance().addCoin(i, 2, value);
               break;
            case 2:
               GameData.getInstance().addMoney(i, 2, value);
               break;
            case 3:
               GameData.getInstance().addEnergy(i, 2, value);
               break;
            case 4:
               GameData.getInstance().addSee(i, 2, value);
               break;
            case 5:
               // Kinds 5, 15 and 16 write fields directly; 15 and 16 overwrite instead of adding.
               GameData.getInstance().bonusPoints += value;
               break;
            case 6:
               GameData.getInstance().addReputation(i, 2, value);
               break;
            case 7:
               GameData.getInstance().addExpPool(i, 2, (long)value);
               break;
            case 8:
               // Kinds 8 to 12 pass slots 1 to 5, e.g. kind 10 gives slot 3.
               GameData.getInstance().addPartnerUpStuff(i, 2, 1, value);
               break;
            case 9:
               GameData.getInstance().addPartnerUpStuff(i, 2, 2, value);
               break;
            case 10:
               GameData.getInstance().addPartnerUpStuff(i, 2, 3, value);
               break;
            case 11:
               GameData.getInstance().addPartnerUpStuff(i, 2, 4, value);
               break;
            case 12:
               GameData.getInstance().addPartnerUpStuff(i, 2, 5, value);
               break;
            case 13:
               GameData.getInstance().addRewardPoints(i, 2, value);
               break;
            case 14:
               GameData.getInstance().addContribution(i, 2, value);
               break;
            case 15:
               GameData.getInstance().vipLevel = value;
               break;
            case 16:
               GameData.getInstance().teamRoles[GameData.selfIndex].statusValue = value;
               break;
            case 17:
               // The value is multiplied by 1000L as a long, so 60 adds 60000 to the server time
               // without int overflow.
               GameData.getInstance().teamRoles[GameData.selfIndex].statusEndTime = GameData.getServerTime() + value * 1000L;
            }
         } else if (i == 365 && !strData.isEmpty()) {
            JSONArray array = new JSONArray(strData);
            int activityId = array.optInt(0);
            if (activityId == 75) {
               int value = array.optInt(1);
               ActitivitisesWap.pushActiveData(value);
               DebugLog.info("活动推送", "activeId = " + value);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
