package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The window after a copy's last battle (city menu 34): the copy's name, how it ended (mode 3 is
 * the copy passed) and the team's roles with their levels. Its button goes back to the menu it
 * was opened from.
 */
public class BattleResultView extends OkWindow {
   static final String TAG = BattleResultView.class.getSimpleName() + " ";
   private static BattleResultView instance;
   private static final int ROW_HEIGHT = 34;
   private AttributeNames[] roles;
   private CopyMap copyMap;
   private int mode;

   private BattleResultView(Context context) {
      super(context, 480, 360, "确定");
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
   void drawContent(GL10 gl, Graphics g, int cx) {
      String title = copyMap == null ? "" : copyMap.getName();
      g.drawString(gl, title + (mode == 3 ? " 通关" : " 结束"), cx, getY() + 30, 0xffffff00, 0xff000000, 1, 17, paint);
      int y = getY() + 80;
      for (int i = 0; roles != null && i < roles.length; i++) {
         if (roles[i] != null) {
            g.drawString(gl, roles[i].name + "  Lv." + roles[i].getLevel(), cx, y, 0xffffffff, 0xff000000, 1, 17, paint);
            y += ROW_HEIGHT;
         }
      }
   }
}
