/*
 * Handles server results for action 851, each of which carries one gift as a JSON object, and
 * appends that gift to GameData's shared giftItems array. Every parsed gift is stored. Only active
 * gifts set hasGift, refresh the NPC icon and post a public notice. An active gift also adds a
 * GiftEntryView row, but only if the menu's list exists. Other actions are only logged, and any
 * exception is printed and swallowed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.ResultListener;

import org.json.JSONObject;

final class GiftListCallback implements ResultListener {
  final GiftMenu screen;
  
  GiftListCallback(GiftMenu giftMenu) {
    this.screen = giftMenu;
  }
  
  @Override
  public void onEvent(int action, String message, boolean flag, long time) {
    DebugLog.info("giftbagonline", message);
    try {
      if (action == 851) {
        DebugLog.info("giftbagonline", "gifts = " + GameData.getInstance().giftItems);
        DebugLog.info("giftbagonline", "listview_giftbag = " + this.screen.itemList);
        DebugLog.info("giftbagonline", "GameData.getInstance().isHaveGifts1 = " + GameData.getInstance().hasGift);
        // The first gift creates a one-element array.
        if (GameData.getInstance().giftItems == null) {
          GiftInfo gift = new GiftInfo(new JSONObject(message));
          GameData.getInstance().giftItems = new GiftInfo[] { gift };
          if (GameData.getInstance().giftItems[0].isActive()) {
            GameData.getInstance().hasGift = true;
            GiftMenu.refreshNpcIcon();
            MessageManager2.getInstance().addNoticeSimple("奖励领取", "您有新的奖励可领取，快前往<0xff9afc00>活动大使</>处点击<0xff9afc00>“奖励领取”</>进行查收吧！", 0, time, MessageManager2.TYPE_PUBLIC);
            if (this.screen.itemList != null)
              this.screen.itemList.addItem(new GiftEntryView(this.screen, this.screen.getContext(), GameData.getInstance().giftItems[0])); 
          } 
        } else {
          // Each later gift grows the array by one: existing entries are copied in order and the
          // new gift goes in the last slot. For example, 2 stored gifts give a 3-element array
          // with the new gift at index 2. The stored array is replaced only after the loop, so
          // lookups inside the loop still see the old length.
          GiftInfo[] gifts = new GiftInfo[GameData.getInstance().giftItems.length + 1];
          for (int k = 0; k < gifts.length; k++) {
            if (k < GameData.getInstance().giftItems.length) {
              gifts[k] = GameData.getInstance().giftItems[k];
            } else {
              gifts[k] = new GiftInfo(new JSONObject(message));
              if (gifts[k].isActive()) {
                GameData.getInstance().hasGift = true;
                GiftMenu.refreshNpcIcon();
                MessageManager2.getInstance().addNoticeSimple("奖励领取", "您有新的奖励可领取，快前往<0xff9afc00>活动大使</>处点击<0xff9afc00>“奖励领取”</>进行查收吧！", 0, time, MessageManager2.TYPE_PUBLIC);
                if (this.screen.itemList != null)
                  this.screen.itemList.addItem(new GiftEntryView(this.screen, this.screen.getContext(), gifts[k])); 
              } 
            } 
          } 
          GameData.getInstance().giftItems = gifts;
        } 
        DebugLog.info("giftbagonline", "GameData.getInstance().isHaveGifts2 = " + GameData.getInstance().hasGift);
      } 
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
}
