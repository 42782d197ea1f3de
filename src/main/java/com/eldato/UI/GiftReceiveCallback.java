/*
 * Handles the reply to a gift claim and clears the menu's requesting flag on every path, including
 * after an exception. On result 0, action 2902 applies the JSON array to the selected gift through
 * the menu, and action 513 updates goods. Each of these then shows a success message and refreshes
 * the gift list. A non-zero result shows the server message as it is.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.TextListener;

import org.json.JSONArray;

final class GiftReceiveCallback implements TextListener {
  final GiftMenu screen;
  
  GiftReceiveCallback(GiftMenu giftMenu) {
    this.screen = giftMenu;
  }
  
  @Override
  public void onText(int action, int result, String message) {
    DebugLog.info("giftbagonline + ", message);
    try {
      if (result == 0) {
        if (action == 2902) {
          // This applies to whichever gift is selectedGift when the reply arrives.
          this.screen.applyGiftContent(this.screen.selectedGift, action, new JSONArray(message));
          MessageBox.showMessage("", "领取成功", null);
          this.screen.refreshGiftList();
          this.screen.requesting = false;
        } else if (action == 513) {
          GameItem.updateGoods(513, 1, new JSONArray(message));
          MessageBox.showMessage("领取礼包", "恭喜您领取礼包成功，请到背包查看", null);
          this.screen.refreshGiftList();
          this.screen.requesting = false;
        } 
      } else {
        MessageBox.showMessage("", message, null);
      } 
      this.screen.requesting = false;
      return;
    } catch (Exception exception) {
      this.screen.requesting = false;
      exception.printStackTrace();
      return;
    } 
  }
}
