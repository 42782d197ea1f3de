/*
 * Click listener that restarts the race in the current column once the race scene has finished,
 * then sets the scene racing and restarts the city music. A click in any other state is reported
 * as handled and changes nothing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

class PressedPressHandler
      implements ClickListener {
   final RaceScene owner;

   PressedPressHandler(RaceScene owner) {
      this.owner = owner;
   }

   @Override
   public boolean onClick(Widget component) {
      if (owner.sceneState == owner.stateFinished) {

         owner.resultDialogShown = false;

         // Ranked data is replayed only when it holds more than one player; otherwise the race is
         // rebuilt from the live player order and way points.
         if (owner.playerNumsRank != null && owner.playerNumsRank[owner.currentColumn] != null &&
             owner.playerNumsRank[owner.currentColumn].length > 1) {
            owner.startRace(owner.playerNumsRank[owner.currentColumn],
                    owner.playerAnimsRank[owner.currentColumn],
                    owner.playerOrderRank[owner.currentColumn],
                    owner.playerPositionsRank[owner.currentColumn],
                    owner.wayPointsRank[owner.currentColumn],
                    owner.paramsRank[owner.currentColumn]);
         }
         else {
            int wayPoints[] = null;

            // inverse of the player order
            int new_pos[] = new int[6];
            // new_pos is the inverse of playerOrder, which must hold each of 0 to 5 exactly once:
            // an order of 2,0,1,5,3,4 gives 1,2,0,4,5,3. A null playerOrder leaves all six
            // positions at 0.
            if (owner.playerOrder != null) {
               for (int i = 0; i < 6; i++) {
                  new_pos[owner.playerOrder[i]] = i;
               }
            }

            // The custom table is made with three slots, so currentColumn must be 0 to 2. A column
            // with no custom entry falls back to defaultWayPoints.
            if (owner.customWayPoints == null) {
               owner.customWayPoints = new int[3][];
            }

            if (owner.customWayPoints != null) {
               if (owner.customWayPoints[owner.currentColumn] != null)
                  wayPoints = owner.customWayPoints[owner.currentColumn];
               else
                  wayPoints = owner.defaultWayPoints[owner.currentColumn];
            }
            else
               wayPoints = owner.defaultWayPoints[owner.currentColumn];

            owner.startRace(owner.playerNums[owner.currentColumn],
                    owner.playerAnims[owner.currentColumn],
                    owner.playerOrder,
                    new_pos,
                    wayPoints,
                    owner.columnParams[owner.currentColumn][1]);
         }
         owner.sceneState = owner.stateRacing;

         App
               .getInstance()
               .playSound(CityScene.getInstance().cityData
                     .getMusicId(),100,true);
      }

      return true;
   }
}
