/*
 * Handles HTTP replies for the flip panel. Act 1923 carries the reward id of the player's own
 * flip: it picks the card-back icon by reward type, resets the flip animation state and puts a log
 * entry at the head of rowLabels and colLabels. Act 1925 carries the list of cells: it fills
 * slotRewards and pendingRewards, appends log entries, rebuilds the slots and sorts the log.
 * rowLabels and colLabels are parallel arrays kept the same length and order; requestPending is
 * cleared after a successful reply or an exception, while a failed reply leaves it as it is.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.GameUtil;

import org.json.JSONArray;

class FlipHttpListener implements TextListener {
   final FactionTurnPanel owner;

   FlipHttpListener(FactionTurnPanel owner) {
      this.owner = owner;
   }

   @Override
   public void onText(int act, int result, String data) {
      try {
         // The act code is looked up in NetRequest.lastMessages only to build this log line.
         DebugLog.verboseCall(FactionTurnPanel.logTag, "HttpListener_FactionTwiceHappyUI", "联网监听act=" + (String)NetRequest.lastMessages.get(Integer.valueOf(act)) + ",result=" + result + ",strData=" + data);
         // On failure the city scene may handle the error text. A failed 1925 requests the prize
         // info again and hides the wait indicator.
         if (result != 0) {
            if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(data)) {
               ;
            }

            if (act == 1925) {
               this.owner.requestPrizeInfo();
               App.getInstance().getLoadingIndicator().hide();
            }
         } else {
            if (act == 1923) {
               // data is the bare reward id as decimal text; non-numeric text throws
               // NumberFormatException, which the catch below absorbs.
               int rewardId = Integer.parseInt(data);
               String finderText = GameData.getInstance().teamRoles[GameData.selfIndex].name + "翻到";
               String rewardText = "";
               this.owner.rewardResult = null;
               // The first element of getRewardParams' result is the reward type 1 to 6 that picks
               // the icon below; any other type leaves cardBackImage unchanged and rewardText
               // empty.
               this.owner.rewardResult = this.owner.getRewardParams(rewardId);
               switch(this.owner.rewardResult[0]) {
               case 1:
                  this.owner.cardBackImage = this.owner.iconCopper;
                  rewardText = rewardText + this.owner.getRewardName(rewardId);
                  break;
               case 2:
                  this.owner.cardBackImage = this.owner.iconReputation;
                  rewardText = rewardText + this.owner.getRewardName(rewardId);
                  break;
               case 3:
                  this.owner.cardBackImage = this.owner.iconGold;
                  rewardText = rewardText + this.owner.getRewardName(rewardId);
                  break;
               case 4:
                  this.owner.cardBackImage = this.owner.iconReading;
                  rewardText = rewardText + this.owner.getRewardName(rewardId);
                  break;
               case 5:
                  this.owner.cardBackImage = this.owner.iconPearl;
                  rewardText = rewardText + this.owner.getRewardName(rewardId);
                  break;
               case 6:
                  this.owner.cardBackImage = this.owner.iconDouble;
                  rewardText = rewardText + this.owner.getRewardName(rewardId);
                  break;
               default:
               }

               // The flip animation state is reset to full scale on each axis before the new flip
               // is shown.
               this.owner.flipping = true;
               this.owner.blocked = true;
               this.owner.flipScale = 1.0F;
               this.owner.flipScaleX = 1.0F;
               this.owner.flipScaleY = 1.0F;
               // For the first entry both log arrays are created with one element.
               if (this.owner.rowLabels == null) {
                  this.owner.rowLabels = new String[1][];
                  this.owner.rowLabels[0] = new String[]{String.valueOf(rewardId), rewardText};
                  this.owner.colLabels = new String[1];
                  this.owner.colLabels[0] = finderText;
               } else if (this.owner.rowLabels.length >= 24) {
                  // the log is full: the newest entry goes first and the oldest is dropped
                  String[][] rows = new String[this.owner.rowLabels.length][];
                  // Copying length - 1 elements into index 1 shifts every entry down and drops the
                  // last; with 24 entries, entries 0..22 move to 1..23 and the old entry 23 is
                  // lost.
                  System.arraycopy(this.owner.rowLabels, 0, rows, 1, this.owner.rowLabels.length - 1);
                  rows[0] = new String[]{String.valueOf(rewardId), rewardText};
                  this.owner.rowLabels = rows;
                  String[] cols = new String[this.owner.colLabels.length];
                  System.arraycopy(this.owner.colLabels, 0, cols, 1, this.owner.colLabels.length - 1);
                  cols[0] = finderText;
                  this.owner.colLabels = cols;
               } else {
                  // Below the cap both arrays grow by one; for example 5 entries become 6 with the
                  // new one at index 0.
                  String[][] rows = new String[this.owner.rowLabels.length + 1][];
                  System.arraycopy(this.owner.rowLabels, 0, rows, 1, this.owner.rowLabels.length);
                  rows[0] = new String[]{String.valueOf(rewardId), rewardText};
                  this.owner.rowLabels = rows;
                  String[] cols = new String[this.owner.colLabels.length + 1];
                  System.arraycopy(this.owner.colLabels, 0, cols, 1, this.owner.colLabels.length);
                  cols[0] = finderText;
                  this.owner.colLabels = cols;
               }

               // selectedSlots pairs the reward id with the slot just flipped and is replaced on
               // every 1923 reply.
               this.owner.selectedSlots = new int[2];
               this.owner.selectedSlots[0] = rewardId;
               this.owner.selectedSlots[1] = this.owner.selectedIndex;
               // The sound plays only with debug mode on and a player present; musicIds is indexed
               // by reward type minus 1, so type 1 uses musicIds[0].
               if (CityScene.isDebugOn) {
                  if (this.owner.soundPlayer != null) {
                     byte rewardType = this.owner.getRewardType(rewardId);
                     this.owner.soundPlayer.play(this.owner.musicIds[rewardType - 1], 100, 1);
                  }
               }
            } else if (act == 1925) {
               DebugLog.print(data + FactionTurnPanel.logTag + "翻过的格子记录");
               // data is a JSON array with one record per cell in cell order; field 0 is the
               // reward id, field 1 must be 1 for the record to count, field 2 is the finder's
               // name and field 3 the sort key.
               JSONArray records = new JSONArray(data);
               int[] sortKeys = null;

               for(int row = 0; records != null && row < records.length(); ++row) {
                  JSONArray record = records.getJSONArray(row);
                  // Only records whose second field is 1 and that have at least four fields are
                  // kept; the row index becomes the slot index, so the JSON order must match the
                  // slot order.
                  if (record.optInt(1) == 1 && record != null && record.length() >= 4) {
                     int[] slot = new int[]{record.optInt(0), row};
                     // slotRewards and pendingRewards both receive the same {rewardId, slot} pair.
                     this.owner.slotRewards = GameUtil.append(this.owner.slotRewards, slot);
                     this.owner.pendingRewards = GameUtil.append(this.owner.pendingRewards, slot);
                     String finderText = record.optString(2) + "翻到";
                     String rewardText = this.owner.getRewardName(record.optInt(0));
                     this.owner.rowLabels = GameUtil.append(this.owner.rowLabels, new String[]{String.valueOf(record.optInt(0)), rewardText});
                     this.owner.colLabels = CommonUtil.appendString(this.owner.colLabels, finderText);
                     // sortKeys gets one key per kept record, in the order the records were read.
                     sortKeys = GameUtil.appendInt(sortKeys, record.optInt(3));
                  }
               }

               // buildSlots is called once, after every record has been read.
               this.owner.buildSlots();

               // bubble sort of the log entries by the fourth record field, largest first
               for(int pass = 0; sortKeys != null && pass < sortKeys.length; ++pass) {
                  for(int k = 0; sortKeys != null && k < sortKeys.length; ++k) {
                     int key = sortKeys[k];
                     String[] rowEntry = this.owner.rowLabels[k];
                     String colEntry = this.owner.colLabels[k];
                     // Each out-of-order adjacent pair swaps its key, rowLabels entry and
                     // colLabels entry together so the three stay aligned; keys 3,7,5 become 7,3,5
                     // then 7,5,3 in the first pass.
                     if (k + 1 < sortKeys.length && sortKeys[k] < sortKeys[k + 1]) {
                        sortKeys[k] = sortKeys[k + 1];
                        sortKeys[k + 1] = key;
                        this.owner.rowLabels[k] = this.owner.rowLabels[k + 1];
                        this.owner.rowLabels[k + 1] = rowEntry;
                        this.owner.colLabels[k] = this.owner.colLabels[k + 1];
                        this.owner.colLabels[k + 1] = colEntry;
                     }
                  }
               }
            }

            // Reached for either handled act and for any other act code with result 0.
            this.owner.requestPending = false;
         }
      } catch (Exception e) {
         // Any exception, such as malformed JSON or an unknown reward type index, clears
         // requestPending as a successful reply does.
         this.owner.requestPending = false;
         e.printStackTrace();
      }
   }
}
