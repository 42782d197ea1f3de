/*
 * Handles server push 466, which reports a card flipped by a faction member while the flip panel
 * is showing. The push array holds the finder's player id, the reward id and the one-based slot
 * number. It puts a log entry at the head of rowLabels and colLabels with the same 24-entry cap as
 * FlipHttpListener, records the slot in slotRewards and pendingRewards, sets that slot's icon by
 * reward type and shows a tip. Other act codes are ignored, and exceptions are printed and
 * dropped.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultListener;
import com.eldato.engine.GameUtil;

import org.json.JSONArray;

class FlipPushListener implements ResultListener {
   final FactionTurnPanel owner;

   FlipPushListener(FactionTurnPanel owner) {
      this.owner = owner;
   }

   @Override
   public void onEvent(int act, String data, boolean flag, long time) {
      try {
         DebugLog.verboseCall(FactionTurnPanel.logTag, "PushListener_FactionTwiceHappyUI", "联网监听act=" + act + ",time=" + time + ",strData=" + data);
         if (act == 466) {
            JSONArray push = new JSONArray(data);
            // Pushes with fewer than three elements, or arriving while the panel instance is
            // missing or the current EquipPanel is not of kind 6, are dropped.
            if (push != null && push.length() >= 3 && FactionTurnPanel.instance != null && EquipPanel.getCurrent() != null && EquipPanel.getCurrent().kind == 6) {
               this.owner.unusedArray = null;
               // The first element of getRewardParams' result is the reward type that picks the
               // slot icon below.
               this.owner.unusedArray = this.owner.getRewardParams(push.optInt(1));
               String rewardText = "";
               String finderText = "";
               // The finder's name comes from the faction member with a matching id. Without a
               // match, both texts stay empty.
               if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.members != null) {
                  // The loop does not stop at a match, so with duplicate ids the last matching
                  // member wins.
                  for(int i = 0; i < GameData.getInstance().teamRoles[GameData.selfIndex].faction.members.length; ++i) {
                     if (push.optInt(0) == GameData.getInstance().teamRoles[GameData.selfIndex].faction.members[i].playerId) {
                        finderText = GameData.getInstance().teamRoles[GameData.selfIndex].faction.members[i].playerName + "翻到";
                        rewardText = this.owner.getRewardName(push.optInt(1));
                     }
                  }
               }

               if (this.owner.rowLabels == null) {
                  this.owner.rowLabels = new String[1][];
                  this.owner.rowLabels[0] = new String[]{String.valueOf(push.optInt(1)), rewardText};
                  this.owner.colLabels = new String[1];
                  this.owner.colLabels[0] = finderText;
                  DebugLog.printStringMatrix(this.owner.rowLabels, "奖励信息");
               } else {
                  DebugLog.printStringMatrix(this.owner.rowLabels, "奖励信息");
                  if (this.owner.rowLabels.length >= 24) {
                     // the log is full: the newest entry goes first and the oldest is dropped
                     String[][] rows = new String[this.owner.rowLabels.length][];
                     // With 24 entries, entries 0..22 shift to 1..23 and the oldest is dropped, so
                     // a full log keeps its length.
                     System.arraycopy(this.owner.rowLabels, 0, rows, 1, this.owner.rowLabels.length - 1);
                     rows[0] = new String[]{String.valueOf(push.optInt(1)), rewardText};
                     this.owner.rowLabels = rows;
                     String[] cols = new String[this.owner.colLabels.length];
                     System.arraycopy(this.owner.colLabels, 0, cols, 1, this.owner.colLabels.length - 1);
                     cols[0] = finderText;
                     this.owner.colLabels = cols;
                  } else {
                     // Below 24 entries both arrays grow by one with the newest at index 0.
                     String[][] rows = new String[this.owner.rowLabels.length + 1][];
                     System.arraycopy(this.owner.rowLabels, 0, rows, 1, this.owner.rowLabels.length);
                     rows[0] = new String[]{String.valueOf(push.optInt(1)), rewardText};
                     this.owner.rowLabels = rows;
                     String[] cols = new String[this.owner.colLabels.length + 1];
                     System.arraycopy(this.owner.colLabels, 0, cols, 1, this.owner.colLabels.length);
                     cols[0] = finderText;
                     this.owner.colLabels = cols;
                  }
               }

               // slotRewards gets the zero-based slot index, as 1925's rows and FlipCardListener count it.
               int[] reward = new int[]{push.optInt(1), push.optInt(2) - 1};
               this.owner.slotRewards = GameUtil.append(this.owner.slotRewards, reward);
               // Slot number 1 maps to cardSlots[0]; a slot outside 1..cardSlots.length throws,
               // leaving the log and slotRewards updated but no icon, pending entry or tip. A
               // reward type outside 1 to 6 leaves the icon unchanged but still records the
               // pending entry and tip.
               switch(this.owner.unusedArray[0]) {
               case 1:
                  this.owner.cardSlots[push.getInt(2) - 1].setIcon(this.owner.iconCopper);
                  break;
               case 2:
                  this.owner.cardSlots[push.getInt(2) - 1].setIcon(this.owner.iconReputation);
                  break;
               case 3:
                  this.owner.cardSlots[push.getInt(2) - 1].setIcon(this.owner.iconGold);
                  break;
               case 4:
                  this.owner.cardSlots[push.getInt(2) - 1].setIcon(this.owner.iconReading);
                  break;
               case 5:
                  this.owner.cardSlots[push.getInt(2) - 1].setIcon(this.owner.iconPearl);
                  break;
               case 6:
                  this.owner.cardSlots[push.getInt(2) - 1].setIcon(this.owner.iconDouble);
               }

               // pendingRewards receives the same {rewardId, zero-based slot} pair as slotRewards.
               int[] pending = new int[]{push.optInt(1), push.getInt(2) - 1};
               this.owner.pendingRewards = CommonUtil.append(this.owner.pendingRewards, pending);
               // Without a member match the tip text is empty.
               MessageBox.showTip("提示", finderText + rewardText, null);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
