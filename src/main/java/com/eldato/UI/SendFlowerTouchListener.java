/*
 * Drives the send-flower button: down and move show it pressed, and a lift releases it and
 * validates before asking for confirmation. Checks run in order: not yet sent today, a photo list
 * and reward chosen, not the player's own id, enough funds in the option's currency, and privilege
 * 3 for options with vipRequired 2. Only when all pass does a confirm box appear whose callback
 * sends; otherwise the first failing check's message shows.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

class SendFlowerTouchListener implements TouchListener {
  @Override
  public boolean onTouch(Widget widget, MotionEvent event) {
    DebugLog.print(FlowerPhotoScreen.TAG + "点击了glimageview_sendFlower！");
    if (event.getAction() == MotionEvent.ACTION_DOWN
        || event.getAction() == MotionEvent.ACTION_MOVE) {
      owner.giftButton.setPressed(true);
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      owner.giftButton.setPressed(false);
      if (!GameData.getInstance().flowerSentToday) {
        if (owner.otherPhotoList != null && owner.rewardItem != null) {
          DebugLog.print(FlowerPhotoScreen.TAG + "送鲜花photoList_otherPhoto.getNum_playerid():"
              + owner.otherPhotoList.sourceId
              + "sendFlowerCostItem_select.getNum_index():"
              + owner.rewardItem.getIndex());
          boolean isValid = false;
          String invalidString = "";
          if (owner.otherPhotoList.sourceId == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
            invalidString = "不能给自己送花";
          } else {
            // Currency 1 is checked against getMoney, any other value against getCoin; e.g. cost
            // 100 with 80 money fails.
            if (owner.rewardItem.currency == 1) {
              if (owner.rewardItem.cost <= GameData.getInstance().getMoney()) {
                isValid = true;
              } else {
                invalidString = "铜钱不足，无法送花！";
              }
            } else {
              if (owner.rewardItem.cost <= GameData.getInstance().getCoin()) {
                isValid = true;
              } else {
                invalidString = "金锭不足，无法送花！";
              }
            }
            //check VIP
            if (isValid) {
              // VIP is checked only after funds pass, so a player short of funds sees the funds
              // message.
              if (owner.rewardItem.vipRequired == 2) {
                if (Privilege.get(3) != 1) {
                  invalidString = "需要开通vip才能送99朵鲜花！";
                  isValid = false;
                }
              }
            }
          }
          if (isValid) {
            String msg = "花费" + owner.rewardItem.cost;
            if (owner.rewardItem.currency == 1) {
              msg += "铜钱送花！";
            } else {
              msg += "金锭送花！";
            }
            msg += "|是否确定？";
            MessageBox.showConfirm("送花", msg,
                new SendFlowerConfirmCallback(this), null);
          } else {
            MessageBox.showAlert("提示", invalidString, null);
          }
        } else {
          MessageBox.showAlert("提示", "请选择送花方式！", null);
        }
      } else {
        MessageBox.showAlert("提示", "今天您已送过鲜花了！", null);
      }
    }
    return true;
  }

  final FlowerPhotoScreen owner;

  SendFlowerTouchListener(FlowerPhotoScreen owner_) {
    super();
    owner = owner_;
  }
}
