/*
 * Applies server replies for bag and warehouse actions to the owning BagUI and to GameData,
 * choosing the update by the act code. On success (resultCode 0), most branches edit the item
 * arrays, call the owner's reload and refresh methods, show a message and clear awaitingResponse.
 * Selling is handed to SellItemTask on the GL thread, and act 515 only stores its array for the
 * owner to pick up later. A failed reply goes first to CityScene's network-error handler and, if
 * that does not take it, is shown as an alert.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.GameUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 背包结果监听器
 * 处理网络请求返回的结果，更新背包或仓库数据
 */
class BagResultListener implements TextListener {
   final BagUI owner;

   BagResultListener(BagUI bagUI) {
      this.owner = bagUI;
   }

   @Override
   public void onText(int act, int resultCode, String strData) {
      try {
         DebugLog.verboseCall("BagUI", "sendOpenGift()", "联网监听act=" + (String)NetRequest.lastMessages.get(Integer.valueOf(act)) + ",result=" + resultCode + ",strData=" + strData);
         if (resultCode == 0) {
            if (act == 502) {
               // The sale is applied by SellItemTask through the game view's runOnGlThread, and
               // awaitingResponse is cleared there rather than here.
               App.getInstance().getGameView().runOnGlThread(new SellItemTask(this));
            } else if (act == 511) {
               JSONObject obj = new JSONObject(strData);
               // The item is captured first so that the same object is used for the effect text
               // and for the removal.
               GameItem item = this.owner.bagItems[this.owner.selectedIndex];
               this.owner.getUseEffectText(item, 1);
               Item.updateGoods(511, 1, obj, 1);
               this.owner.bagItems = GameItem.removeItem(this.owner.bagItems, item);
               this.owner.needRefresh = true;
               this.owner.refreshBag();
               this.owner.awaitingResponse = false;
            } else if (act == 2556) {
               JSONArray arr = new JSONArray(strData);
               // The reply array becomes the contents of a TreasureBoxView for the selected item,
               // which is set as the owner's detailPanel.
               this.owner.detailPanel = new TreasureBoxView(this.owner.getContext(), (Item)this.owner.bagItems[this.owner.selectedIndex], BagUI.getLayer(), 1, arr);
               this.owner.awaitingResponse = false;
            } else if (act == 515) {
               // This branch only stores the array and sets a flag. awaitingResponse is left
               // unchanged.
               this.owner.pendingResult = new JSONArray(strData);
               this.owner.resultPending = true;
            } else {
               int i;
               if (act == 514) {
                  // A non-empty array other than "[]" carries updated goods. Otherwise the move is
                  // done locally in the branches below.
                  if (strData != null && strData.length() > 0 && !"[]".equals(strData)) {
                     JSONArray arr = new JSONArray(strData);
                     if (BagUI.mode == 1) {
                        GameItem item2 = this.owner.bagItems[this.owner.selectedIndex];
                        GameData.getInstance().bagItems = GameItem.removeItem(GameData.getInstance().bagItems, item2);
                        // In mode 1 the goods are applied with mode + 1 = 2, and in mode 2 they
                        // are applied with mode - 1 = 1.
                        GameItem.updateGoods(act, 1, arr, BagUI.mode + 1);
                        this.owner.reloadBagItems();
                        this.owner.reloadWarehouseItems();
                        this.owner.refreshBag();
                        MessageBox.showAlert("提示", "入库成功!", null);
                     } else if (BagUI.mode == 2) {
                        GameItem item3 = this.owner.warehouseItems[this.owner.selectedIndex];
                        GameData.getInstance().bagItems = GameItem.removeItem(GameData.getInstance().bagItems, item3);
                        GameItem.updateGoods(act, 1, arr, BagUI.mode - 1);
                        this.owner.reloadBagItems();
                        this.owner.reloadWarehouseItems();
                        this.owner.refreshWarehouse();
                        MessageBox.showAlert("提示", "取出成功!", null);
                     }
                  } else if (BagUI.mode == 1) {
                     GameItem item4 = this.owner.bagItems[this.owner.selectedIndex];
                     // Empty reply in mode 1: the selected bag item is moved to the warehouse
                     // array, and the first GameData entry with the same id is unmarked.
                     this.owner.warehouseItems = GameItem.appendItem(this.owner.warehouseItems, item4, false);
                     this.owner.bagItems = GameItem.removeItem(this.owner.bagItems, item4);

                     for(i = 0; i < GameData.getInstance().bagItems.length; ++i) {
                        if (GameData.getInstance().bagItems[i].getId() == item4.getId()) {
                           GameData.getInstance().bagItems[i].marked = false;
                           break;
                        }
                     }

                     this.owner.refreshBag();
                     MessageBox.showAlert("提示", "入库成功!", null);
                  } else if (BagUI.mode == 2) {
                     GameItem item5 = this.owner.warehouseItems[this.owner.selectedIndex];
                     // Mode 2 mirrors this, taking the item from the warehouse array and marking
                     // the matching GameData entry.
                     this.owner.bagItems = GameItem.appendItem(this.owner.bagItems, item5, false);
                     this.owner.warehouseItems = GameItem.removeItem(this.owner.warehouseItems, item5);

                     for(i = 0; i < GameData.getInstance().bagItems.length; ++i) {
                        if (GameData.getInstance().bagItems[i].getId() == item5.getId()) {
                           GameData.getInstance().bagItems[i].marked = true;
                           break;
                        }
                     }

                     this.owner.refreshWarehouse();
                     MessageBox.showAlert("提示", "取出成功!", null);
                  }

                  this.owner.awaitingResponse = false;
               } else if (act == 504) {
                  JSONArray arr = new JSONArray(strData);
                  Item igitem = (Item)this.owner.bagItems[this.owner.selectedIndex];
                  // Each row of the table is read as [kind, amount, …]. Null rows are skipped, and
                  // kinds not listed below do nothing.
                  int[][] boxBonus = igitem.getSkillTable();

                  for(int giftType = 0; boxBonus != null && giftType < boxBonus.length; ++giftType) {
                     if (boxBonus[giftType] != null && boxBonus[giftType][0] == 7) {
                        this.owner.flashTargetGold = 1;
                        GameData.getInstance().addMoney(504, 1, boxBonus[giftType][1]);
                     } else if (boxBonus[giftType] != null && boxBonus[giftType][0] == 8) {
                        this.owner.flashTargetExp = 1;
                        GameData.getInstance().addCoin(504, 1, boxBonus[giftType][1]);
                     } else if (boxBonus[giftType] != null && boxBonus[giftType][0] == 9) {
                        // Kind 9 builds an Item from the row. When its weight is 1, dropIds[0]
                        // picks the target and dropIds[1] times the item count is the amount, so
                        // dropIds {3, 50} with count 2 adds 100 to the exp pool.
                        Item item = new Item(9, boxBonus[giftType][1], boxBonus[giftType][2]);
                        if (item.weight == 1) {
                           if (item.dropIds != null && item.dropIds.length >= 2) {
                              if (item.dropIds[0] == 2) {
                                 GameData.getInstance().addSee(504, 1, item.dropIds[1] * item.getCount());
                              } else if (item.dropIds[0] == 3) {
                                 GameData.getInstance().addExpPool(504, 1, (long)(item.dropIds[1] * item.getCount()));
                              } else if (item.dropIds[0] == 4) {
                                 GameData.getInstance().addSpiritExp(504, 1, item.dropIds[1] * item.getCount());
                              } else if (item.dropIds[0] == 5) {
                                 GameData.getInstance().addPearl(504, 1, 1, item.dropIds[1] * item.getCount());
                              } else if (item.dropIds[0] == 6) {
                                 GameData.getInstance().addEquipSoulStuff(504, 1, 1, item.dropIds[1] * item.getCount());
                              } else if (item.dropIds[0] == 9) {
                                 GameData.getInstance().addReputation(504, 1, item.dropIds[1] * item.getCount());
                              } else if (item.dropIds[0] == 14) {
                                 GameData.getInstance().addReputation(504, 1, item.dropIds[1] * item.getCount());
                              } else if (item.dropIds[0] == 15) {
                                 GameData.getInstance().addReputation(504, 1, item.dropIds[1] * item.getCount());
                              } else if (item.dropIds[0] == 16) {
                                 GameData.getInstance().addEnergy(504, 1, item.dropIds[1] * item.getCount());
                              }
                           }
                        }
                     } else if (boxBonus[giftType] != null && boxBonus[giftType][0] == 10) {
                        GameData.getInstance().addExpPool(504, 1, boxBonus[giftType][1]);
                     } else if (boxBonus[giftType] != null && boxBonus[giftType][0] == 11) {
                        GameData.getInstance().addPearl(504, 1, 1, boxBonus[giftType][1]);
                     } else if (boxBonus[giftType] != null && boxBonus[giftType][0] == 12) {
                        GameData.getInstance().addSee(504, 1, boxBonus[giftType][1]);
                     } else if (boxBonus[giftType] != null && boxBonus[giftType][0] == 13) {
                        GameData.getInstance().bonusPoints += boxBonus[giftType][1];
                     }
                  }

                  // Goods from the reply are applied after the table bonuses, then the bag is
                  // sorted and reloaded before it is redrawn.
                  Item.updateGoods(504, 1, arr, 1);
                  GameUtil.sortItems(GameData.getInstance().bagItems, 1);
                  this.owner.reloadBagItems();
                  this.owner.refreshBag();
                  MessageBox.showToast("开启礼包", "成功开启礼包！", null, 12);
                  this.owner.awaitingResponse = false;
               } else if (act == 321) {
                  this.owner.flashTargetExp = -1;
                  // Charges the unlockCost that was computed when the slot was tapped, so that
                  // value must not change between the confirm dialog and this reply.
                  GameData.getInstance().addCoin(321, 1, -this.owner.unlockCost);
                  if (BagUI.mode == 1) {
                     // The open-slot counters are static: DEFAULT_HEIGHT grows in mode 1 and GAP
                     // in mode 2. BagPageView reads DEFAULT_HEIGHT to decide which slots are
                     // locked.
                     GameItem.DEFAULT_HEIGHT += this.owner.unlockCount;
                  } else if (BagUI.mode == 2) {
                     GameItem.GAP += this.owner.unlockCount;
                  }

                  MessageBox.showToast("提示", "成功开启" + this.owner.unlockCount + "个格子！", null, 12);
                  this.owner.awaitingResponse = false;
               }
            }
         } else if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData)) {
            return;
         }

         // Any other failure shows the server's text and clears awaitingResponse.
         if (resultCode != 0) {
            MessageBox.showAlert("提示", strData, null);
            this.owner.awaitingResponse = false;
         }

      } catch (Exception e) {
         // Exceptions, such as JSON parse errors, are printed and swallowed.
         e.printStackTrace();
      }
   }
}
