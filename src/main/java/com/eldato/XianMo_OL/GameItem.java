/*
 * Base type for bag goods, holding shared fields, lazy icon loading, panel creation and array
 * helpers. The static updateGoods methods apply server item updates to the GameData singleton's
 * bag. Type 6 entries go through Equipment and all others through Item. Each is found by id and
 * has its count overwritten, or is created and added, or, with id 0 and add 2, is sold for money.
 * Then any bag entry whose count fell to zero or below is removed with removeAt, and all changes
 * plus the free-slot change go to ActionLogger in one line.
 */
package com.eldato.XianMo_OL;

import android.content.Context;

import com.eldato.UI.BagUI;
import com.eldato.engine.Rankable;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GameItem implements Rankable {
   private static final String LOG_TAG;
   /**
    * Layout values, all assigned in the static block: item 120 by 40, icon width 120, padding 20,
    * font size 16.
    */
   public static int ITEM_WIDTH;
   public static int ITEM_HEIGHT;
   /** Unlocked bag cells (the role's "bagzone"); GAP: unlocked warehouse cells ("storzone"). */
   public static int DEFAULT_HEIGHT;
   public static int ICON_WIDTH;
   public static int PADDING;
   public static int GAP;
   public static int FONT_SIZE;
   private int type;
   private String description;
   private String name;
   /**
    * Compared by removeItem and printed in updateGoods logs; distinct from num, which getItemId
    * returns.
    */
   private int id;
   private int num;
   private int grade;
   private int price;
   /**
    * Stack size, 1 for a new object; updateGoods overwrites it with the server amount.
    */
   private int count;
   public Image iconTexture;
   public Image largeIconTexture;
   public Animation2 iconAnim;
   public Animation2 largeIconAnim;
   /**
    * Set true by prependItem.
    */
   public boolean bound;
   /** Kept in the bag; false in the warehouse. */
   public boolean marked;
   /** Got since the bag was last opened. */
   public boolean isNew;
   /** Cells each grid has, unlocked or not. */
   public static int bagSlotCount = 80;
   public static int warehouseSlotCount = 80;
   /**
    * Built at most once each by createPanel: panel for the plain view, bindPanel for the detail
    * view.
    */
   ItemInfoPanel panel;
   ItemInfoPanel bindPanel;

   /**
    * markMode 1 marks each updated or new entry and 2 unmarks it; any other value leaves the flag,
    * and existing entries updated to zero or below keep theirs. A null array does nothing. An
    * exception stops the loop, keeps the changes already applied and skips the ActionLogger line.
    */
   public static void updateGoods(int cmd, int reason, JSONArray itemsArray, int markMode) {
      if (itemsArray != null) {
         try {
            StringBuffer logBuilder = new StringBuffer();
            
            // Bag dump before the update, paired with the dump after cleanup.
            for(int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; ++i) {
               GameItem item = GameData.getInstance().bagItems[i];
               DebugLog.verboseCall(LOG_TAG, "updataGoodsById", "更新前物品" + i + ",id=" + item.getId() + ",type=" + item.type + ",num=" + item.getNum() + ",name=" + item.name + ",count=" + item.count);
            }

            // Free slots are read now and joined with the later value, e.g. 背包剩余格子：5->3.
            String beforeState = "背包剩余格子：" + GameData.getInstance().getFreeBagSlots();
            boolean hasZeroCount = false;
            
            for(int j = 0; j < itemsArray.length(); ++j) {
               // Missing keys read as 0 through optInt, so an entry without id takes the id 0
               // path; a non-object element throws into the catch.
               JSONObject itemObj = (JSONObject)itemsArray.get(j);
               int itemType = itemObj.optInt("type");
               int itemId = itemObj.optInt("id");
               int itemNum = itemObj.optInt("num");
               int itemCount = itemObj.optInt("amount");

               if (itemType == 6) { // 装备
                  // Id 0 puts nothing in the bag. With add 2 the object is built only to read
                  // price and count, and price × count is credited, e.g. 50 × 3 gives 150; any
                  // other add value does nothing.
                  if (itemId == 0) {
                     if (itemObj.optInt("add") == 2) { // 背包空间不足，强制卖出
                        Equipment sellItem = new Equipment(itemId, itemNum, Equipment.LOCATION_BAG);
                        int price = sellItem.getPrice() * sellItem.getCount();
                        GameData.getInstance().addMoney(cmd, reason, price);
                        logBuilder.append("获得装备" + sellItem.getName() + "，包空间不足，被迫卖出得铜钱" + price + "\r\n");
                     }
                  } else {
                     // A found entry has its count replaced, not increased: count 5 with amount 3
                     // ends at 3.
                     Equipment existingEquip = Equipment.findEquipmentById(itemId);
                     DebugLog.verboseCall(LOG_TAG, "updataGoodsById", "找id=" + itemId + "的装备为" + existingEquip);
                     if (existingEquip != null) { // 更新装备数量
                        logBuilder.append("装备" + existingEquip.getName() + "数量：" + existingEquip.getCount() + "->" + itemCount + "\r\n");
                        existingEquip.setCount(itemCount);
                        // Zero or below only raises the flag; the entry stays in the array until
                        // the cleanup after the loop.
                        if (itemCount <= 0) {
                           hasZeroCount = true;
                        } else if (markMode == 1) {
                           existingEquip.marked = true;
                        } else if (markMode == 2) {
                           existingEquip.marked = false;
                        }
                     } else { // 新装备
                        // Unknown id: a new bag Equipment is built from id and num and registered
                        // with addEquipment, then marked per markMode.
                        Equipment newEquip = new Equipment(itemId, itemNum, Equipment.LOCATION_BAG);
                        Equipment.addEquipment(newEquip);
                        logBuilder.append("获得新装备" + newEquip.getName() + "数量：" + newEquip.getCount() + "\r\n");
                        if (markMode == 1) {
                           newEquip.marked = true;
                        } else if (markMode == 2) {
                           newEquip.marked = false;
                        }
                     }
                  }
               } else { // 道具
                  if (itemId == 0) {
                     if (itemObj.optInt("add") == 2) { // 背包空间不足，强制卖出
                        // Unlike equipment, items are built from the whole JSON object, here and
                        // for new items below.
                        Item sellItem = new Item(itemObj);
                        int price = sellItem.getPrice() * sellItem.getCount();
                        GameData.getInstance().addMoney(cmd, reason, price);
                        logBuilder.append("获得物品" + sellItem.getName() + "，包空间不足，被迫卖出得铜钱" + price + "\r\n");
                     }
                  } else {
                     Item existingItem = Item.findItemById(itemId);
                     DebugLog.verboseCall(LOG_TAG, "updataGoodsById", "找id=" + itemId + "的道具为" + existingItem);
                     if (existingItem != null) { // 更新道具数量
                        logBuilder.append("物品" + existingItem.getName() + "数量：" + existingItem.getCount() + "->" + itemCount + "\r\n");
                        existingItem.setCount(itemCount);
                        if (itemCount <= 0) {
                           hasZeroCount = true;
                        } else if (markMode == 1) {
                           existingItem.marked = true;
                        } else if (markMode == 2) {
                           existingItem.marked = false;
                        }
                     } else { // 新道具
                        Item newItem = new Item(itemObj);
                        Item.addItem(newItem);
                        logBuilder.append("获得新物品" + newItem.getName() + "数量：" + newItem.getCount() + "\r\n");
                        if (markMode == 1) {
                           newItem.marked = true;
                        } else if (markMode == 2) {
                           newItem.marked = false;
                        }
                     }
                  }
               }
            }

            DebugLog.verboseCall(LOG_TAG, "updataGoodsById", "isHaveCount0=" + hasZeroCount);
            if (hasZeroCount) { // 移除数量为0的物品
               // Scans backwards because removeAt shifts down only later entries, which were
               // already checked, so no entry is skipped. Removing the last remaining entry leaves
               // bagItems null.
               for(int i = GameData.getInstance().bagItems.length - 1; i >= 0; --i) {
                  if (GameData.getInstance().bagItems[i].getCount() <= 0) {
                     GameData.getInstance().bagItems = GameItem.removeAt(GameData.getInstance().bagItems, i);
                  }
               }
            }

            for(int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; ++i) {
               GameItem item = GameData.getInstance().bagItems[i];
               DebugLog.verboseCall(LOG_TAG, "updataGoodsById", "更新后物品" + i + ",id=" + item.getId() + ",type=" + item.type + ",num=" + item.getNum() + ",name=" + item.name + ",count=" + item.count);
            }

            String afterState = beforeState + "->" + GameData.getInstance().getFreeBagSlots();
            // The change lines are followed by the free-slot change, logged with the same cmd and
            // reason.
            ActionLogger.log(cmd, reason, logBuilder.append(afterState).toString());
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Single-object form of the array overload: the same lookup, sale, marking, cleanup and logging
    * applied to one entry, with the same null and exception handling.
    */
   public static void updateGoods(int cmd, int reason, JSONObject itemObj, int markMode) {
      if (itemObj != null) {
         try {
            StringBuffer logBuilder = new StringBuffer();
            
            for(int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; ++i) {
               GameItem item = GameData.getInstance().bagItems[i];
               DebugLog.verboseCall(LOG_TAG, "updataGoodsById", "更新前物品" + i + ",id=" + item.getId() + ",type=" + item.type + ",num=" + item.getNum() + ",name=" + item.name + ",count=" + item.count);
            }

            String beforeState = "背包剩余格子：" + GameData.getInstance().getFreeBagSlots();
            boolean hasZeroCount = false;
            int itemType = itemObj.optInt("type");
            int itemId = itemObj.optInt("id");
            int itemNum = itemObj.optInt("num");
            int itemCount = itemObj.optInt("amount");

            if (itemType == 6) {
               if (itemId == 0) {
                  if (itemObj.optInt("add") == 2) {
                     Equipment sellItem = new Equipment(itemId, itemNum, Equipment.LOCATION_BAG);
                     int price = sellItem.getPrice() * sellItem.getCount();
                     GameData.getInstance().addMoney(cmd, reason, price);
                     logBuilder.append("获得装备" + sellItem.getName() + "，包空间不足，被迫卖出得铜钱" + price + "\r\n");
                  }
               } else {
                  Equipment existingEquip = Equipment.findEquipmentById(itemId);
                  DebugLog.verboseCall(LOG_TAG, "updataGoodsById", "找id=" + itemId + "的装备为" + existingEquip);
                  if (existingEquip != null) {
                     logBuilder.append("装备" + existingEquip.getName() + "数量：" + existingEquip.getCount() + "->" + itemCount + "\r\n");
                     existingEquip.setCount(itemCount);
                     if (itemCount <= 0) {
                        hasZeroCount = true;
                     } else if (markMode == 1) {
                        existingEquip.marked = true;
                     } else if (markMode == 2) {
                        existingEquip.marked = false;
                     }
                  } else {
                     Equipment newEquip = new Equipment(itemId, itemNum, Equipment.LOCATION_BAG);
                     Equipment.addEquipment(newEquip);
                     logBuilder.append("获得新装备" + newEquip.getName() + "数量：" + newEquip.getCount() + "\r\n");
                     if (markMode == 1) {
                        newEquip.marked = true;
                     } else if (markMode == 2) {
                        newEquip.marked = false;
                     }
                  }
               }
            } else if (itemId == 0) {
               if (itemObj.optInt("add") == 2) {
                  Item sellItem = new Item(itemObj);
                  int price = sellItem.getPrice() * sellItem.getCount();
                  GameData.getInstance().addMoney(cmd, reason, price);
                  logBuilder.append("获得物品" + sellItem.getName() + "，包空间不足，被迫卖出得铜钱" + price + "\r\n");
               }
            } else {
               Item existingItem = Item.findItemById(itemId);
               DebugLog.verboseCall(LOG_TAG, "updataGoodsById", "找id=" + itemId + "的道具为" + existingItem);
               if (existingItem != null) {
                  logBuilder.append("物品" + existingItem.getName() + "数量：" + existingItem.getCount() + "->" + itemCount + "\r\n");
                  existingItem.setCount(itemCount);
                  if (itemCount <= 0) {
                     hasZeroCount = true;
                  } else if (markMode == 1) {
                     existingItem.marked = true;
                  } else if (markMode == 2) {
                     existingItem.marked = false;
                  }
               } else {
                  Item newItem = new Item(itemObj);
                  Item.addItem(newItem);
                  logBuilder.append("获得新物品" + newItem.getName() + "数量：" + newItem.getCount() + "\r\n");
                  if (markMode == 1) {
                     newItem.marked = true;
                  } else if (markMode == 2) {
                     newItem.marked = false;
                  }
               }
            }

            DebugLog.verboseCall(LOG_TAG, "updataGoodsById", "isHaveCount0=" + hasZeroCount);
            // Same backwards cleanup as the array form.
            if (hasZeroCount) {
               for(int i = GameData.getInstance().bagItems.length - 1; i >= 0; --i) {
                  if (GameData.getInstance().bagItems[i].getCount() <= 0) {
                     GameData.getInstance().bagItems = GameItem.removeAt(GameData.getInstance().bagItems, i);
                  }
               }
            }

            for(int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; ++i) {
               GameItem item = GameData.getInstance().bagItems[i];
               DebugLog.verboseCall(LOG_TAG, "updataGoodsById", "更新后物品" + i + ",id=" + item.getId() + ",type=" + item.type + ",num=" + item.getNum() + ",name=" + item.name + ",count=" + item.count);
            }

            String afterState = beforeState + "->" + GameData.getInstance().getFreeBagSlots();
            ActionLogger.log(cmd, reason, logBuilder.append(afterState).toString());
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Array update with markMode 0, so no marked flag changes.
    */
   public static void updateGoods(int cmd, int reason, JSONArray itemsArray) {
      updateGoods(cmd, reason, itemsArray, 0);
   }

   public int getId() {
      return this.id;
   }

   public int getNum() {
      return this.num;
   }

   /** The template id (num), shared by every stack of the same item. */
   public int getItemId() {
      return this.num;
   }

   public String getName() {
      return this.name;
   }

   public int getGrade() {
      return this.grade;
   }

   public String getDescription() {
      return this.description;
   }

   public int getCount() {
      return this.count;
   }

   public abstract String getImageKey();

   /**
    * Loads the icon on the first call, on BagUI's layer; with a null image key no load is tried
    * and any image set through setIconTexture is returned.
    */
   public Image getIconTexture() {
      if (this.iconTexture == null && this.getImageKey() != null) {
         this.setIconTexture(ImageLoader.loadImage(this.getImageKey(), BagUI.getLayer()));
      }

      return this.iconTexture;
   }

   public Image getLargeIconTexture() {
      // Loaded once through loadLargeImage on the same layer and cached.
      if (this.largeIconTexture == null) {
         this.largeIconTexture = ImageLoader.loadLargeImage(this.getImageKey(), BagUI.getLayer(), true);
      }

      return this.largeIconTexture;
   }

   public int getType() {
      return this.type;
   }

   /**
    * Each panel kind is built at most once per item. The first call with isDetail true stores and
    * returns bindPanel, and false does the same for panel; later calls for a kind already built
    * return null. isDetail unboxes, so null throws NullPointerException.
    */
   public ItemInfoPanel createPanel(Context context, String itemImageKey, int itemType, Boolean isDetail) {
      if (isDetail && this.bindPanel == null) {
         this.bindPanel = new ItemInfoPanel(context, itemImageKey, itemType, isDetail);
         return this.bindPanel;
      } else if (!isDetail && this.panel == null) {
         this.panel = new ItemInfoPanel(context, itemImageKey, itemType, isDetail);
         return this.panel;
      } else {
         return null;
      }
   }

   public void setId(int id) {
      this.id = id;
   }

   public void setNum(int num) {
      this.num = num;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public void setPrice(int price) {
      this.price = price;
   }

   public int getPrice() {
      return this.price;
   }

   public void setGrade(int grade) {
      this.grade = grade;
   }

   public void setCount(int count) {
      this.count = count;
   }

   public void setType(int type) {
      this.type = type;
   }

   /**
    * Shifts entries after index down in the input, then copies all but the last into a new array:
    * [a,b,c] at 1 returns [a,c] and leaves the input as [a,c,c]. A null or one-element array
    * returns null whatever the index. An index at or past the last slot drops the last entry, and
    * a negative index throws.
    */
   public static GameItem[] removeAt(GameItem[] itemArray, int index) {
      if (itemArray != null && itemArray.length != 1) {
         for(int i = index; i < itemArray.length - 1; ++i) {
            itemArray[i] = itemArray[i + 1];
         }

         GameItem[] newArray = new GameItem[itemArray.length - 1];
         System.arraycopy(itemArray, 0, newArray, 0, itemArray.length - 1);
         return newArray;
      } else {
         return null;
      }
   }

   /**
    * Matches by getId and removes only the last match found. A one-element array returns null on a
    * match and itself otherwise; with no match the input comes back as is. On removal the input is
    * shifted in place before the shorter copy is made.
    */
   public static GameItem[] removeItem(GameItem[] itemArray, GameItem item) {
      if (itemArray == null) {
         return null;
      } else if (itemArray.length == 1) {
         return itemArray[0].getId() == item.getId() ? null : itemArray;
      } else {
         int removeIndex = -1;

         for(int i = 0; i < itemArray.length; ++i) {
            if (item.getId() == itemArray[i].getId()) {
               removeIndex = i;
            }
         }

         if (removeIndex >= 0) {
            for(int i = removeIndex; i < itemArray.length - 1; ++i) {
               itemArray[i] = itemArray[i + 1];
            }

            GameItem[] newArray = new GameItem[itemArray.length - 1];
            System.arraycopy(itemArray, 0, newArray, 0, itemArray.length - 1);
            return newArray;
         } else {
            return itemArray;
         }
      }
   }

   /**
    * Returns a new array one longer with item at the end; b2 has no effect, and null input gives a
    * one-element array.
    */
   public static GameItem[] appendItem(GameItem[] itemArray, GameItem item, boolean b2) {
      if (itemArray == null) {
         return new GameItem[]{item};
      } else {
         GameItem[] newArray = new GameItem[itemArray.length + 1];
         System.arraycopy(itemArray, 0, newArray, 0, itemArray.length);
         newArray[itemArray.length] = item;
         return newArray;
      }
   }

   /**
    * Sets bound on the item, then returns a new array with it at index 0 and the old entries after
    * it.
    */
   public static GameItem[] prependItem(GameItem[] itemArray, GameItem item) {
      item.bound = true;
      if (itemArray == null) {
         return new GameItem[]{item};
      } else {
         GameItem[] newArray = new GameItem[itemArray.length + 1];
         newArray[0] = item;
         System.arraycopy(itemArray, 0, newArray, 1, itemArray.length);
         return newArray;
      }
   }

   /**
    * New goods start with count 1 and marked true.
    */
   public GameItem() {
      this.count = 1;
      this.marked = true;
   }

   public void setIconTexture(Image texture) {
      this.iconTexture = texture;
   }

   static {
      // Order matters: DEFAULT_HEIGHT and GAP copy ITEM_HEIGHT and PADDING, so assigning them
      // first would copy 0.
      LOG_TAG = GameItem.class.getSimpleName() + " ";
      ITEM_WIDTH = 120;
      ITEM_HEIGHT = 40;
      DEFAULT_HEIGHT = ITEM_HEIGHT;
      ICON_WIDTH = 120;
      PADDING = 20;
      GAP = PADDING;
      FONT_SIZE = 16;
   }
}
