package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

/**
 * The window after a copy's last battle (city menu 34): the copy's name, how it ended (mode 3 is
 * the copy passed) and the team's roles with their levels. Its button goes back to the menu it
 * was opened from.
 */
public class BattleResultView extends Widget {
   static final String TAG = BattleResultView.class.getSimpleName() + " ";
   private static BattleResultView instance;
   private static final int ROW_HEIGHT = 34;
   private final Paint paint = GameUtil.createPaint(Paint.Style.FILL, 18.0F);
   private AttributeNames[] roles;
   private CopyMap copyMap;
   private int mode;
   private Image background;
   private Button2 okButton;

   private BattleResultView(Context context) {
      super(context);
      setSize(Math.min(480, Graphics.getScreenWidth()), Math.min(360, Graphics.getScreenHeight()));
      setPosition((Graphics.getScreenWidth() - getWidth()) / 2, (Graphics.getScreenHeight() - getHeight()) / 2);
      background = ImageLoader.loadImage("/ui/elite_bg.png", 17);
      okButton = new Button2(context);
      okButton.setImage(ImageLoader.loadImage("/btn/menu_btn01.png", 17));
      okButton.setPressedImage(ImageLoader.loadImage("/btn/menu_btn02.png", 17));
      okButton.setText("确定");
   }

   /** Fills the shared window (made on first use) with the copy's end. */
   public static BattleResultView open(Context context, AttributeNames[] roles, CopyMap copyMap, int mode) {
      if (instance == null) {
         instance = new BattleResultView(context);
      }
      instance.roles = roles;
      instance.copyMap = copyMap;
      instance.mode = mode;
      instance.setClosed(false);
      DebugLog.verboseCall(TAG, "open", "副本=" + (copyMap == null ? null : copyMap.getName()) + ",mode=" + mode);
      return instance;
   }

   public static BattleResultView getInstance() {
      return instance;
   }

   @Override
   public void drawFrame(GL10 gl) {
      if (background != null) {
         background.draw(gl, getX(), getY(), 20);
      }
      Graphics g = Graphics.get(gl);
      int cx = getX() + getWidth() / 2;
      String title = copyMap == null ? "" : copyMap.getName();
      g.drawString(gl, title + (mode == 3 ? " 通关" : " 结束"), cx, getY() + 30, 0xffffff00, 0xff000000, 1, 17, paint);
      int y = getY() + 80;
      for (int i = 0; roles != null && i < roles.length; i++) {
         if (roles[i] != null) {
            g.drawString(gl, roles[i].name + "  Lv." + roles[i].getLevel(), cx, y, 0xffffffff, 0xff000000, 1, 17, paint);
            y += ROW_HEIGHT;
         }
      }
      okButton.setPosition(cx - okButton.getWidth() / 2, getY() + getHeight() - 60);
      okButton.draw(gl);
   }

   @Override
   public boolean handleTouch(MotionEvent event) {
      if (isVisible() && okButton.onTouch(event)
            && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
         close();
      }
      return isVisible();
   }

   /** Goes back to the menu it was opened from. */
   @Override
   public void close() {
      setVisible(false);
      setClosed(true);
      PowerPanel.currentMenu = getParentMenu();
      if (App.getInstance().getUiManager() != null) {
         App.getInstance().getUiManager().removeWidget(this);
      }
   }
}
