/*
 * Draws one row of the bag grid and turns taps on that row into a selection or an offer to buy
 * locked slots. Each instance reads the owning BagUI's item array, slot images and selection
 * fields, and pageIndex is the row it shows, so a cell's slot number is pageIndex * gridColumns +
 * column. Slots below the item count show items, slots below GameItem.DEFAULT_HEIGHT show the
 * empty image, and the rest show the locked image. A tap writes selectedRow, selectedCol and
 * selectedIndex back into the owner, and draw() then uses them to place the shared equip
 * highlight.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.Item;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

/**
 * 背包页面视图控件类，负责绘制网格中的物品页面
 * 处理物品显示、选择和解锁格子等操作
 */
class BagPageView extends Widget {
   final BagUI owner;
   int cellWidth;
   int pageIndex = 0;
   private boolean fadingUp;
   /**
    * Current alpha of the notice icon, moved by alphaStep once per draw() call.
    */
   private int alpha = 255;
   private int alphaStep = 10;

   public BagPageView(BagUI owner1, Context context, int pageIndex1) {
      super(context);
      this.owner = owner1;
      // Each cell is the slot image plus a 19 px gap, so column c starts c * cellWidth from the
      // row's left edge.
      this.cellWidth = owner1.emptySlot.getWidth() + 19;
      this.pageIndex = pageIndex1;
      // The row is one slot high and gridColumns cells wide, and onTouchEvent hit-tests against
      // exactly these bounds.
      this.setSize(this.cellWidth * owner1.gridColumns, owner1.emptySlot.getHeight());
   }

   @Override
   public void draw(GL10 gl) {
      // 提示图标的透明度在 150 与 255 之间往复变化
      if (this.alpha >= 255) {
         this.fadingUp = false;
      }

      if (this.alpha <= 150) {
         this.fadingUp = true;
      }

      if (this.fadingUp) {
         this.alpha += this.alphaStep;
         if (this.alpha > 255) {
            this.alpha = 255;
         }
      } else {
         this.alpha -= this.alphaStep;
         if (this.alpha <= 0) {
            this.alpha = 0;
         }
      }

      int bagX = this.getX();
      int bagY = this.getY();
      // Center of the first cell. Column c is drawn at centerX + c * cellWidth with the same
      // centerY.
      int centerX = bagX + this.owner.emptySlot.getWidth() / 2;
      int centerY = bagY + this.owner.emptySlot.getHeight() / 2;

      for(int colIndex = 0; colIndex < this.owner.gridColumns; ++colIndex) {
         Image itemIcon = null;
         Animation2 anim = null;
         int stackSize = 0;
         Image slotBackground = null;
         Image notificationIcon = null;
         if (this.owner.bagItems != null) {
            // Slot number across all rows. For example, row 2 of a 5-column grid, column 3, gives
            // 13.
            int globalSlotIndex = this.pageIndex * this.owner.gridColumns + colIndex;
            if (globalSlotIndex < this.owner.bagItems.length) {
               String imageName = this.owner.bagItems[globalSlotIndex].getImageKey();
               // Keys ending in .av are animations. The Animation2 is loaded once and cached on
               // the item, so later frames reuse it instead of loading it again.
               if (!CommonUtil.isEmpty(imageName) && imageName.endsWith(".av")) {
                  if (this.owner.bagItems[globalSlotIndex].iconAnim == null) {
                     this.owner.bagItems[globalSlotIndex].iconAnim = new Animation2();
                     this.owner.bagItems[globalSlotIndex].iconAnim.load(imageName, "pics", BagUI.getLayer());
                  }
                  anim = this.owner.bagItems[globalSlotIndex].iconAnim;
               } else {
                  anim = null;
               }

               // The static texture is used only when no animation was chosen, so a cell draws one
               // or the other.
               if (anim == null) {
                  itemIcon = this.owner.bagItems[globalSlotIndex].getIconTexture();
               }

               if (this.owner.bagItems[globalSlotIndex].bound) {
                  slotBackground = this.owner.newItemBadge;
               }

               // The cast treats type 6 items as Equipment. The notice appears when sumCounts(1,
               // itemId) is positive and the role at selfIndex meets the level required by the
               // equipment's level key.
               if (this.owner.bagItems[globalSlotIndex].getType() == 6) {
                  Equipment equipment = (Equipment)this.owner.bagItems[globalSlotIndex];
                  if (Item.sumCounts(1, equipment.getItemId()) > 0 && GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() >= Equipment.getRequiredLevel(Equipment.getLevelKey(equipment.getTypeId()))) {
                     notificationIcon = this.owner.updateNotice;
                  }
               } else if (this.owner.bagItems[globalSlotIndex].getType() != 3 && this.owner.bagItems[globalSlotIndex].getType() != 2 && this.owner.bagItems[globalSlotIndex].getType() != 9) {
                  // Types 3, 2 and 9 go to the else branch below and show their stack count. Type
                  // 1 shows the notice when findBestEquipment returns something, and any other
                  // type gets neither.
                  if (this.owner.bagItems[globalSlotIndex].getType() == 1) {
                     if (GameData.getInstance().findBestEquipment((GameItem)this.owner.bagItems[globalSlotIndex]) != null) {
                        notificationIcon = this.owner.updateNotice;
                     }
                  }
               } else {
                  stackSize = this.owner.bagItems[globalSlotIndex].getCount();
               }
            } else if (this.pageIndex * this.owner.gridColumns + colIndex < GameItem.DEFAULT_HEIGHT) {
               itemIcon = this.owner.emptySlot;
            } else {
               itemIcon = this.owner.lockedSlot;
            }
         } else if (this.pageIndex * this.owner.gridColumns + colIndex < GameItem.DEFAULT_HEIGHT) {
            itemIcon = this.owner.emptySlot;
         } else {
            itemIcon = this.owner.lockedSlot;
         }

         if (anim != null) {
            // Animated icons get the empty slot image as a backdrop first, with the animation
            // drawn on top.
            this.owner.emptySlot.draw(gl, centerX + this.cellWidth * colIndex, centerY, 3);
            anim.setPosition(centerX + this.cellWidth * colIndex, centerY);
            anim.draw(gl);
            // Makes the animation visible again only on even frames. Both equipAnim and this
            // animation must have at least four bound values, and this animation's box must miss
            // either equipAnim's box or the selected row's widget box. An animation's box is its
            // width and height (bounds[2], bounds[3]) centered on its position.
            if (this.owner.equipAnim != null && this.owner.equipAnim.getBounds() != null && this.owner.equipAnim.getBounds().length >= 4 && anim.getBounds() != null && anim.getBounds().length >= 4 && (!GameUtil.intersects(anim.posX - anim.getBounds()[2] / 2, anim.posY - anim.getBounds()[3] / 2, anim.getBounds()[2], anim.getBounds()[3], this.owner.equipAnim.posX - this.owner.equipAnim.getBounds()[2] / 2, this.owner.equipAnim.posY - this.owner.equipAnim.getBounds()[3] / 2, this.owner.equipAnim.getBounds()[2], this.owner.equipAnim.getBounds()[3]) || !GameUtil.intersects(anim.posX - anim.getBounds()[2] / 2, anim.posY - anim.getBounds()[3] / 2, anim.getBounds()[2], anim.getBounds()[3], this.owner.bagList.getChildAt(this.owner.selectedIndex / 4).getX(), this.owner.bagList.getChildAt(this.owner.selectedIndex / 4).getY(), this.owner.bagList.getChildAt(this.owner.selectedIndex / 4).getWidth(), this.owner.bagList.getChildAt(this.owner.selectedIndex / 4).getHeight())) && CityScene.frameCounter % 2 == 0) {
               anim.setVisible(true);
            }
         } else if (itemIcon != null) {
            itemIcon.draw(gl, centerX + this.cellWidth * colIndex, centerY, 3);
         }

         if (slotBackground != null) {
            // The badge is anchored at the slot's top-left corner, which is the center minus half
            // the slot size.
            slotBackground.draw(gl, centerX + this.cellWidth * colIndex - this.owner.emptySlot.getWidth() / 2, centerY - this.owner.emptySlot.getHeight() / 2, 20);
         }

         if (notificationIcon != null) {
            // The notice is placed so its far corner meets the slot's far corner, and it is drawn
            // with the pulsing alpha stepped above.
            notificationIcon.drawWithAlpha(gl, centerX + this.cellWidth * colIndex + this.owner.emptySlot.getWidth() / 2 - this.owner.updateNotice.getWidth(), centerY + this.owner.emptySlot.getHeight() / 2 - this.owner.updateNotice.getHeight(), 20, this.alpha, 1.0D, 1.0D);
         }

         // Counts of 0 or 1 show no number. The number is inset 3 px from the slot corner and
         // colored by GameUtil.colorFor.
         if (stackSize > 1) {
            Graphics g = Graphics.getInstance(gl);
            int color = GameUtil.colorFor(stackSize);
            g.drawNumber(gl, stackSize, centerX + this.cellWidth * colIndex + this.owner.emptySlot.getWidth() / 2 - 3, centerY + this.owner.emptySlot.getHeight() / 2 - 3, this.owner.numberSprite, this.owner.digitWidth, this.owner.digitHeight, 0, color, 40);
         }
      }

      // Drawn after all cells so the highlight sits above them. Only the row matching selectedRow
      // draws it, and only while selectedIndex points at an item.
      if (this.owner.equipAnim != null && this.owner.selectedRow == this.pageIndex && this.owner.bagItems != null && this.owner.selectedIndex < this.owner.bagItems.length) {
         this.owner.equipAnim.setPosition(centerX + this.owner.selectedCol * this.cellWidth, centerY);
         this.owner.equipAnim.draw(gl);
         if (CityScene.frameCounter % 2 == 0) {
            this.owner.equipAnim.setVisible(true);
         }
      }

   }

   @Override
   public void onShow() {
   }

   @Override
   public void close() {
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      int x;
      int y;
      switch(event.getAction()) {
      // Taps are ignored once the touch has dragged the list 10 px or more. The method
      // always returns false, so the event is never consumed here.
      case MotionEvent.ACTION_UP:
         boolean handled = false;
         x = (int)event.getX();
         y = (int)event.getY();
         if (this.owner.bagList.getMoveDistance() < 10) {
            // Hit test against the row's own bounds, edges included.
            if (this.getX() <= x && this.getX() + this.getWidth() >= x && this.getY() <= y && this.getY() + this.getHeight() >= y) {
               cellSearch:
               for(int colIndex = 0; colIndex < this.owner.gridColumns; ++colIndex) {
                  // The comparisons are strict, so an x exactly on a cell boundary selects no
                  // column.
                  if (x < (colIndex + 1) * this.cellWidth + this.getX() && x > this.cellWidth * colIndex + this.getX()) {
                     if (this.owner.bagItems != null) {
                        // A cell is selectable when it holds an item or is locked (slot number at
                        // least DEFAULT_HEIGHT). Open empty slots are ignored.
                        if (this.pageIndex * this.owner.gridColumns + colIndex < this.owner.bagItems.length || this.pageIndex * this.owner.gridColumns + colIndex > GameItem.DEFAULT_HEIGHT - 1) {
                           handled = true;
                           this.owner.selectedRow = this.pageIndex;
                           this.owner.selectedCol = colIndex;
                           this.owner.selectedIndex = colIndex + this.pageIndex * this.owner.gridColumns;
                           break cellSearch;
                        }
                     } else if (this.pageIndex * this.owner.gridColumns + colIndex > GameItem.DEFAULT_HEIGHT - 1) {
                        handled = true;
                        this.owner.selectedRow = this.pageIndex;
                        this.owner.selectedCol = colIndex;
                        this.owner.selectedIndex = colIndex + this.pageIndex * this.owner.gridColumns;
                     }
                     // Stops at the first column whose range holds x, whether or not that cell was
                     // selectable.
                     break;
                  }
               }
            }

            if (handled) {
               // No item at the selection means a locked slot was tapped. A selected item only
               // asks the owner to refresh.
               if (this.owner.bagItems == null || this.owner.selectedIndex >= this.owner.bagItems.length) {
                  if (this.owner.selectedIndex + 1 > GameItem.DEFAULT_HEIGHT) {
                     // All locked slots up to and including the tapped one are bought together.
                     // For example, tapping slot DEFAULT_HEIGHT + 2 gives unlockCount 3.
                     this.owner.unlockCount = this.owner.selectedIndex - GameItem.DEFAULT_HEIGHT + 1;
                     this.owner.unlockCost = 0;

                     // 每个新格子的价格随格子序号分段递增
                     for(y = GameItem.DEFAULT_HEIGHT + 1; y <= GameItem.DEFAULT_HEIGHT + this.owner.unlockCount; ++y) {
                        // Integer division makes the price step up every 10 slots. With y -
                        // ITEM_HEIGHT = 15 a slot costs (1*2+2)*2 = 8, and with 25 it costs
                        // (2*2+2)*2 = 12.
                        this.owner.unlockCost += ((y - GameItem.ITEM_HEIGHT) / 10 * 2 + 2) * 2;
                     }

                     // The confirm callback checks the balance and sends the request. unlockCount
                     // and unlockCost stay on the owner for the reply handler to use.
                     MessageBox.showConfirm("开启格子", "开启" + this.owner.unlockCount + "个格子需要" + this.owner.unlockCost + "金锭|是否确定？", new BagUnlockCallback(this), null);
                  }
               } else {
                  this.owner.needRefresh = true;
               }
            }
         }
      // ACTION_UP falls through to here, and neither of these labels does anything.
      case MotionEvent.ACTION_MOVE:
      default:
      }
      return false;
   }
}
