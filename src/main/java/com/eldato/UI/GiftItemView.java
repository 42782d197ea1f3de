/*
 * Shows one reward line of a gift: an icon or animation, followed by a name and an amount. The
 * constructor takes an int record whose element 0 is a reward type code. loadContent maps that
 * code to a name, a count and one visual: a shared icon from the GiftMenu, one of five shared
 * animations, or an icon loaded by path. The row height depends on which visual was found, and
 * draw lays the row out in the same three ways.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.Item;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

final class GiftItemView extends Widget {
  final GiftMenu screen;
  
  private Image image;
  
  private Animation2 animation;
  
  private String itemName;
  
  /**
   * Element 0 is the type code. Element 1 holds an id, a grade or the amount, depending on the
   * type. For type 7 and for types 11 and up, the last element is the amount.
   */
  private int[] content;
  
  private int count;
  
  public GiftItemView(GiftMenu giftMenu, Context context, int[] contentData) {
    super(context);
    this.screen = giftMenu;
    this.content = contentData;
    // Builds a debug-only text of the record, joined by tab and comma; it stays null when the
    // record is null.
    String str = null;
    if (contentData != null)
      for (int k = 0; k < contentData.length; k++) {
        if (str == null)
          str = ""; 
        str = str + contentData[k];
        if (k < contentData.length - 1)
          str = str + "\t,"; 
      }  
    DebugLog.debug("礼包", "contentStr = " + str);
    setTouchable(true);
    setSelectable(false);
    loadContent();
    if (this.animation != null) {
      // Rows with an icon or animation take the empty slot's height so the slot frame fits.
      // Text-only rows are one font line plus 4 pixels tall. The width is fixed at 260 in every
      // case.
      setSize(260, giftMenu.emptyItemImage.getHeight());
    } else if (this.image != null) {
      setSize(260, giftMenu.emptyItemImage.getHeight());
    } else {
      setSize(260, GameUtil.getFontHeight(giftMenu.paint) + 4);
    } 
  }
  
  /**
   * Maps a ticket tier of 1 to 3 to its icon path; any other tier gives an empty string.
   */
  private String getIconPath(int type) {
    String str = "";
    switch (type) {
      case 1:
        return "/ui/menu_icon_t30.png";
      case 2:
        return "/ui/menu_icon_t90.png";
      case 3:
        return "/ui/menu_icon_t180.png";
    } 
    return str;
  }
  
  /**
   * Fixed names cover the currency and material codes. Type 7 picks a grade name from element 1.
   * Types 11 to 16 look up the id in element 1 through Item or Equipment, each with its own
   * category argument. Types 7, 11 to 16 and 21 read element 1, so their records need at least two
   * elements. Unknown codes, and type 7 grades outside 1 to 5, give an empty string.
   */
  private String getItemName(int[] data) {
    String str = "";
    if (data != null)
      switch (data[0]) {
        case 1:
          return "铜钱";
        case 3:
          return "阅历";
        case 2:
          return "声望";
        case 4:
          return "金锭";
        case 5:
          return "体力";
        case 6:
          return "双倍符";
        case 7:
          if (data[1] == 1) {
            str = "一元珠";
          } else if (data[1] == 2) {
            str = "两仪石";
          } else if (data[1] == 3) {
            str = "三才宝珠";
          } else if (data[1] == 4) {
            str = "四象宝玉";
          } else if (data[1] == 5) {
            str = "五行神石";
          } 
          return str;
        case 8:
          return "精魄碎片";
        case 9:
          return "印魂石";
        case 10:
          return "魂池经验";
        case 11:
          return Item.getItemName(data[1], 1);
        case 12:
          return Item.getItemName(data[1], 3);
        case 13:
          return Item.getItemName(data[1], 2);
        case 14:
          return Item.getItemName(data[1], 4);
        case 15:
          return Equipment.getName(data[1], 2);
        case 16:
          return Item.getItemName(data[1], 5);
        case 17:
          return "经验池经验";
        case 18:
          return "初级幸运符";
        case 19:
          return "高级幸运符";
        case 20:
          return "境界丹";
        case 21:
          return getTicketName(data[1]);
      }  
    return str;
  }
  
  private String getTicketName(int type) {
    String str = "";
    switch (type) {
      case 1:
        return "至尊特权30天卡";
      case 2:
        return "至尊特权90天卡";
      case 3:
        return "至尊特权180天卡";
    } 
    return str;
  }
  
  /**
   * Fills itemName, count and one visual from content. With a null record nothing is set, and the
   * row is drawn as text only.
   */
  private void loadContent() {
    if (this.content != null) {
      String iconPath = null;
      this.itemName = getItemName(this.content);
      // For codes below 11 other than 7, the amount is element 1, so {1, 500} gives 500. For 7 and
      // for 11 and up, it is the last element, so {11, 2001, 3} gives 3, since element 1 there is
      // the item id.
      if (this.content[0] < 11) {
        if (this.content[0] != 7) {
          this.count = this.content[1];
        } else {
          this.count = this.content[this.content.length - 1];
        } 
      } else {
        this.count = this.content[this.content.length - 1];
      } 
      // Codes 1 to 10 reuse images the GiftMenu already holds, while codes 11 to 21 only choose a
      // path to load below. Code 17 and unknown codes get no visual.
      switch (this.content[0]) {
        case 1:
          this.image = this.screen.currencyIcon1;
          break;
        case 2:
          this.image = this.screen.currencyIcon4;
          break;
        case 3:
          this.image = this.screen.currencyIcon2;
          break;
        case 4:
          this.image = this.screen.currencyIcon3;
          break;
        case 5:
          this.image = this.screen.currencyIcon5;
          break;
        case 6:
          this.image = this.screen.bagIcon;
          break;
        case 7:
          // Grades 1 to 5 each pick a shared animation. Any other grade leaves both animation and
          // iconPath null, so the row is text only.
          if (this.content[1] == 1) {
            this.animation = this.screen.animIcon1;
            break;
          } 
          if (this.content[1] == 2) {
            this.animation = this.screen.animIcon2;
            break;
          } 
          if (this.content[1] == 3) {
            this.animation = this.screen.animIcon3;
            break;
          } 
          if (this.content[1] == 4) {
            this.animation = this.screen.animIcon4;
            break;
          } 
          if (this.content[1] == 5)
            this.animation = this.screen.animIcon5; 
          break;
        case 8:
          this.image = this.screen.petIcon;
          break;
        case 9:
          this.image = this.screen.iconXd;
          break;
        case 10:
          this.image = this.screen.iconPc;
          break;
        case 21:
          iconPath = getIconPath(this.content[1]);
          DebugLog.debug("礼包", "特权 ---- > content[1] =  " + this.content[1] + "  iconPath = " + iconPath);
          break;
        case 11:
          iconPath = Item.getIconPath(this.content[1], 1);
          break;
        case 12:
          iconPath = Item.getIconPath(this.content[1], 3);
          break;
        case 13:
          iconPath = Item.getIconPath(this.content[1], 2);
          break;
        case 14:
          iconPath = Item.getIconPath(this.content[1], 4);
          break;
        case 15:
          iconPath = Equipment.getIconPath(this.content[1], 2);
          break;
        case 17:
          iconPath = null;
          break;
        case 16:
          iconPath = Item.getIconPath(this.content[1], 5);
          break;
        case 18:
          iconPath = "/ui/menu_icon_yun00.png";
          break;
        case 19:
          iconPath = "/ui/menu_icon_yun01.png";
          break;
        case 20:
          iconPath = "/beticon/jbp_a22.png";
          break;
      }
      // A path is loaded only when no shared visual was assigned. A path ending in .av becomes a
      // new Animation2 loaded with "pics" and 10; any other path becomes an Image loaded under the
      // menu's id.
      if (this.animation == null && this.image == null && iconPath != null)
        if (iconPath.endsWith(".av")) {
          this.animation = new Animation2();
          this.animation.load(iconPath, "pics", 10);
        } else {
          this.image = ImageLoader.loadImage(iconPath, GiftMenu.getMenuId());
        }  
    } 
  }
  
  @Override
  public void draw(GL10 gl) {
    this.screen.paint.setColor(-1);
    // Animated rows draw the empty slot and centre the animation inside it. Their label is placed
    // 6 pixels from the row's right edge, with anchor 10 instead of 6.
    if (this.animation != null) {
      this.screen.emptyItemImage.draw(gl, getPosX(), getPosY(), 20);
      this.animation.setPosition(getPosX() + this.screen.emptyItemImage.getWidth() / 2, getPosY() + this.screen.emptyItemImage.getHeight() / 2);
      this.animation.draw(gl);
      // advance the animation every sixth frame
      if (CityScene.frameCounter % 6 == 0)
        this.animation.nextFrame(true); 
      Graphics.getInstance(gl).drawString(gl, this.itemName + " x " + this.count, getPosX() + getItemWidth() - 6, getPosY() + getItemHeight() / 2, 10, this.screen.paint);
    } else {
      int i = getPosX();
      if (this.image != null) {
        this.screen.emptyItemImage.draw(gl, getPosX(), getPosY(), 20);
        // j first moves to the slot centre for the icon, then to the slot's right edge, so the
        // label starts 6 pixels after the slot.
        int j = i + this.screen.emptyItemImage.getWidth() / 2;
        this.image.draw(gl, j, getPosY() + this.screen.emptyItemImage.getHeight() / 2, 3);
        j += this.screen.emptyItemImage.getWidth() / 2;
        // Ticket rewards (code 21) add the day suffix after the count; for example, {21, 1, 30}
        // shows the tier-1 ticket name with x 30天.
        if (this.content != null && this.content[0] == 21) {
          Graphics.getInstance(gl).drawString(gl, this.itemName + " x " + this.count + "天", j + 6, getPosY() + getItemHeight() / 2, 6, this.screen.paint);
        } else {
          Graphics.getInstance(gl).drawString(gl, this.itemName + " x " + this.count, j + 6, getPosY() + getItemHeight() / 2, 6, this.screen.paint);
        } 
      } else if (this.content != null && this.content[0] == 21) {
        Graphics.getInstance(gl).drawString(gl, this.itemName + " x " + this.count + "天", getPosX() + 4, getPosY() + getItemHeight() / 2, 6, this.screen.paint);
      } else {
        Graphics.getInstance(gl).drawString(gl, this.itemName + " x " + this.count, getPosX() + 4, getPosY() + getItemHeight() / 2, 6, this.screen.paint);
      } 
    } 
  }
  
  @Override
  public void reset() {}
  
  @Override
  public void close() {}
}
