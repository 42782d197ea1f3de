/*
 * Keeps one shared panel that lists a city's general copies as fixed-height text rows, with enter,
 * sweep and close buttons along its bottom edge. create reuses that one instance, replacing its
 * copies and resetting the selection and the requesting flag. drawFrame places the buttons on
 * every frame, and handleTouch tests touches against those last drawn places. Row taps are mapped
 * back to an index using the same 30-pixel top offset and row height that the drawing uses.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

/**
 * The general copies of a city, one row each (name, stars, locked or passed). A tapped row is
 * selected; enter asks to enter the selected copy (802, CityScene.sendGoCopyMap), sweep opens the
 * sweep of a copy already passed, close goes back to the menu it was opened from. requesting is
 * set while an enter request is out (NumberUtil clears it on failure and closes the panel once the
 * copy is entered).
 */
public class CopyMapPanel extends Widget {
   static final String TAG = CopyMapPanel.class.getSimpleName() + " ";
   private static CopyMapPanel instance;
   /**
    * Row pitch used both for drawing and for the tap hit test in handleTouch, which keeps the rows
    * and the taps aligned.
    */
   private static final int ROW_HEIGHT = 40;
   public boolean requesting;
   CopyMap[] maps;
   int selectedIndex;
   /**
    * Set through setReturnMenu; close writes it to PowerPanel.currentMenu, so it is 0 unless a
    * caller sets it.
    */
   private int returnMenu;
   private final Paint paint = GameUtil.createPaint(Paint.Style.FILL, 18.0F);
   private Image background;
   private Button2 enterButton;
   private Button2 sweepButton;
   private Button2 closeButton;

   private CopyMapPanel(Context context) {
      super(context);
      // The panel is at most 560 by 420, shrinks to fit a smaller screen, and is then centred.
      setSize(Math.min(560, Graphics.getScreenWidth()), Math.min(420, Graphics.getScreenHeight()));
      setPosition((Graphics.getScreenWidth() - getWidth()) / 2, (Graphics.getScreenHeight() - getHeight()) / 2);
      background = ImageLoader.loadImage("/ui/elite_bg.png", 17);
      enterButton = button("进入");
      sweepButton = button("扫荡");
      closeButton = button("关闭");
   }

   private Button2 button(String text) {
      Button2 b = new Button2(getContext());
      b.setImage(ImageLoader.loadImage("/btn/menu_btn01.png", 17));
      b.setPressedImage(ImageLoader.loadImage("/btn/menu_btn02.png", 17));
      b.setText(text);
      return b;
   }

   /**
    * Shows maps (the shared panel, made on first use) with row select selected when it is one of
    * them, else the last open copy.
    */
   public static CopyMapPanel create(Context context, CopyMap[] maps, int select) {
      if (instance == null) {
         instance = new CopyMapPanel(context);
      }
      instance.maps = maps;
      instance.requesting = false;
      // The selection is 0, then the last open copy (later open rows overwrite earlier ones), then
      // select if in range. With open flags [true, true, false], select -1 gives 1, while select 2
      // gives 2 even though that copy is locked.
      instance.selectedIndex = 0;
      for (int i = 0; maps != null && i < maps.length; i++) {
         if (maps[i].isOpen()) {
            instance.selectedIndex = i;
         }
      }
      if (maps != null && select >= 0 && select < maps.length) {
         instance.selectedIndex = select;
      }
      instance.setClosed(false);
      instance.setVisible(true);
      DebugLog.verboseCall(TAG, "create", "副本数=" + (maps == null ? 0 : maps.length) + ",选中=" + instance.selectedIndex);
      return instance;
   }

   public static CopyMapPanel getInstance() {
      return instance;
   }

   /** Forgets the copies the shared panel shows (a city change): create fills it again. */
   public static void clearData() {
      if (instance != null) {
         instance.maps = null;
         instance.selectedIndex = 0;
      }
   }

   public void setReturnMenu(int menu) {
      this.returnMenu = menu;
   }

   private CopyMap selected() {
      // Returns null when maps is null or the index is out of range, so enter and sweep then do
      // nothing.
      return maps != null && selectedIndex >= 0 && selectedIndex < maps.length ? maps[selectedIndex] : null;
   }

   @Override
   public void drawFrame(GL10 gl) {
      if (background != null) {
         background.draw(gl, getX(), getY(), 20);
      }
      Graphics g = Graphics.get(gl);
      int y = getY() + 30;
      for (int i = 0; maps != null && i < maps.length; i++) {
         CopyMap map = maps[i];
         // A locked row is grey even when selected, the selected open row is yellow, and other
         // rows are white.
         int color = !map.isOpen() ? 0xff808080 : i == selectedIndex ? 0xffffff00 : 0xffffffff;
         String state = !map.isOpen() ? "未开启" : CopyMap.isCleared(map.getId()) ? "★" + map.getStars() : "";
         g.drawString(gl, map.getName(), getX() + 30, y, color, 0xff000000, 1, 20, paint);
         g.drawString(gl, state, getX() + getWidth() - 30, y, color, 0xff000000, 1, 24, paint);
         y += ROW_HEIGHT;
      }
      Button2[] buttons = { enterButton, sweepButton, closeButton };
      int bx = getX() + 30;
      for (int i = 0; i < buttons.length; i++) {
         buttons[i].setPosition(bx, getY() + getHeight() - 50);
         buttons[i].draw(gl);
         // Each button advances x by the wider of its width and 80, plus 20; a 60-wide button
         // moves the next one 100 to the right.
         bx += Math.max(buttons[i].getWidth(), 80) + 20;
      }
   }

   @Override
   public boolean handleTouch(MotionEvent event) {
      if (!isVisible()) {
         return false;
      }
      // While an enter request is out, every touch is swallowed, so enter cannot be sent twice.
      if (requesting) {
         return true;
      }
      CopyMap map = selected();
      if (enterButton.onTouch(event)) {
         // Actions fire only on ACTION_UP, but every action over a button is still consumed.
         if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && map != null) {
            if (!map.isOpen()) {
               MessageBox.show("提示", map.getName() + "副本未开启", null);
            } else {
               requesting = true;
               CityScene.getInstance().sendGoCopyMap(map);
            }
         }
         return true;
      }
      if (sweepButton.onTouch(event)) {
         if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && map != null) {
            if (!CopyMap.isCleared(map.getId())) {
               MessageBox.show("提示", "通关后才能扫荡", null);
            } else {
               PowerPanel.getCurrent().openBattleResult(new CopyMap[] { map }, false, 0);
               // This only hides the panel; close is not called, so returnMenu is not applied and
               // the widget is not removed.
               setVisible(false);
            }
         }
         return true;
      }
      if (closeButton.onTouch(event)) {
         if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            close();
         }
         return true;
      }
      if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
         // With the panel at y 100, a touch at y 215 gives (215 - 130) / 40 = row 2. Division
         // truncates toward zero, so a touch under 40 pixels above the first row also gives row 0.
         int row = ((int) event.getY() - (getY() + 30)) / ROW_HEIGHT;
         if (maps != null && row >= 0 && row < maps.length && event.getX() >= getX() && event.getX() < getX() + getWidth()) {
            selectedIndex = row;
         }
      }
      // Every touch on a visible panel is consumed, even one outside its bounds.
      return true;
   }

   /** Goes back to the menu it was opened from. */
   @Override
   public void close() {
      setVisible(false);
      setClosed(true);
      // The shared instance is kept, so the next create shows this same panel again.
      PowerPanel.currentMenu = returnMenu;
      if (App.getInstance().getUiManager() != null) {
         App.getInstance().getUiManager().removeWidget(this);
      }
   }
}
