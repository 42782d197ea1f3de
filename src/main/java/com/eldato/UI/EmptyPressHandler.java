/*
 * Click listener for the race scene that resumes the race in the current column. It replays the
 * stored ranked data when there is some, and otherwise asks the scene to process that column's
 * repeat id.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;

class EmptyPressHandler
      implements ClickListener {
   final RaceScene owner;

   EmptyPressHandler(RaceScene owner) {
      this.owner = owner;
   }

   @Override
   public boolean onClick(Widget component) {
      // Ranked data takes precedence over a repeat id. A repeat id of -1, or no data of either
      // kind, leaves the click doing nothing while still reporting it as handled.
      if (owner.playerNumsRank != null && owner.playerNumsRank[owner.currentColumn] != null) {
         DebugLog.print("============以押注但没有领取===========");

         owner.startRace(owner.playerNumsRank[owner.currentColumn],
                 owner.playerAnimsRank[owner.currentColumn],
                 owner.playerOrderRank[owner.currentColumn],
                 owner.playerPositionsRank[owner.currentColumn],
                 owner.wayPointsRank[owner.currentColumn],
                 owner.paramsRank[owner.currentColumn]);

         owner.sceneState = owner.stateRacing;
         owner.resultDialogShown = false;

         App
               .getInstance()
               .playSound(CityScene.getInstance().cityData
                     .getMusicId(),100,true);
      }
      else if (owner.repeatIds != null && owner.repeatIds[owner.currentColumn] != -1) {
         DebugLog.print("============没有押注的情况===========");
         owner.process_repeat_new(owner.repeatIds[owner.currentColumn]);
         owner.resultDialogShown = false;
      }

      return true;
   }
}
