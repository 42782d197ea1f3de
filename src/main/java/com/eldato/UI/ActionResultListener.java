/*
 * Handles the server reply to a formation request on its FormationView. On success (result 0) it
 * applies the change named by the act code, using indexes held in the view's fields, then clears
 * those indexes. It also flags the power panel for refresh. On failure it clears the drag index
 * and pending slot and lets the city scene try to handle the error text. The view's busy flag is
 * cleared afterwards, unless the city scene consumed the error and the method returned early.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextListener;

class ActionResultListener implements TextListener {
  @Override
  public void onText(int act, int result, String data) {
    try {

      DebugLog.verbose("阵型联网", "act =" + act
          + ",result =" + result
          + ",strData =" + data);

      if (result == 0) {
        if (act == 1001) {
          FormationView.refreshHero(this.owner,
              FormationView.selectedHero);
        }

        if (act == 1002) {
          FormationView.applyTransfer(this.owner,
              FormationView.selectedHero.getId(),
              this.owner.targetIndex,
              this.owner.dragIndex);

          this.owner.dragIndex = -1;
        }

        if (act == 1003) {
          FormationView.swapSlot(this.owner,
              FormationView.selectedHero,
              this.owner.pendingSlot,
              this.owner.pendingValue);

          // Reset to -1 so that a later reply cannot reuse this slot and value.
          this.owner.pendingSlot = -1;
          this.owner.pendingValue = -1;
        }

        if (act == 1004) {
          this.owner.placeHero(
              FormationView.selectedHero,
              this.owner.pendingSlot);

          this.owner.pendingSlot = -1;
        }

        if (act == 1005) {
          FormationView.removeHero(this.owner,
              FormationView.selectedHero);
          this.owner.changed = true;

          App.getInstance().playSound(GameData.formationEvent, 100, 1);
        }

        PowerPanel.needsRefresh = true;
      } else {
        this.owner.dragIndex = -1;
        this.owner.pendingSlot = -1;

        if ((CityScene.getInstance() != null)
            && (CityScene.getInstance().handleNetworkError(data))) {
          return;
        }
      }

      this.owner.busy = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  ActionResultListener(FormationView owner) {
    this.owner = owner;
  }

  final FormationView owner;
}
