package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.graphics.Graphics;

import org.json.JSONArray;

import javax.microedition.khronos.opengles.GL10;

/**
 * The window after a copy's last battle (city menu 34): the copy's name, how it ended (mode 3 is
 * the copy passed), what the copy paid (its 803 award, read as a sweep's result: exp, copper, gold,
 * insight; paid to the role as the window opens) and the team's roles with their levels. Its button
 * goes back to the menu it was opened from.
 */
public class BattleResultView extends OkWindow {
   static final String TAG = BattleResultView.class.getSimpleName() + " ";
   private static BattleResultView instance;
   private static final int ROW_HEIGHT = 34;
   private AttributeNames[] roles;
   private CopyMap copyMap;
   private int mode;
   /** The award's exp, copper, gold and insight. */
   int[] gains;

   private BattleResultView(Context context) {
      super(context, 480, 360, "确定");
   }

   /** Fills the shared window (made on first use) with the copy's end, and pays its award. */
   public static BattleResultView open(Context context, AttributeNames[] roles, CopyMap copyMap, int mode) {
      if (instance == null) {
         instance = new BattleResultView(context);
      }
      instance.roles = roles;
      instance.copyMap = copyMap;
      instance.mode = mode;
      instance.gains = new int[4];
      JSONArray award = copyMap == null ? null : copyMap.award;
      if (award != null) {
         instance.gains[0] = award.optInt(0);
         instance.gains[3] = award.optInt(4);
         JSONArray rewards = award.optJSONArray(2);
         for (int i = 0; rewards != null && i < rewards.length(); i++) {
            JSONArray kind = rewards.optJSONArray(i);
            if (kind != null && (kind.optInt(0) == 1 || kind.optInt(0) == 2)) {
               instance.gains[kind.optInt(0)] += kind.optInt(1);
            }
         }
         // exp as a copy's clear reward (AttributeNames.upgrade source 4)
         GameData.getInstance().addExp(instance.gains[0], 4);
         GameData.getInstance().addMoney(803, 1, instance.gains[1]);
         GameData.getInstance().addCoin(803, 1, instance.gains[2]);
         GameData.getInstance().addSee(803, 1, instance.gains[3]);
         copyMap.award = null;
      }
      instance.setClosed(false);
      DebugLog.verboseCall(TAG, "open", "副本=" + (copyMap == null ? null : copyMap.getName()) + ",mode=" + mode
            + ",经验=" + instance.gains[0] + ",铜钱=" + instance.gains[1]);
      return instance;
   }

   public static BattleResultView getInstance() {
      return instance;
   }

   @Override
   void drawContent(GL10 gl, Graphics g, int cx) {
      String title = copyMap == null ? "" : copyMap.getName();
      g.drawString(gl, title + (mode == 3 ? " 通关" : " 结束"), cx, getY() + 30, 0xffffff00, 0xff000000, 1, 17, paint);
      String[] names = { "经验", "铜钱", "金锭", "阅历" };
      StringBuffer line = new StringBuffer();
      for (int i = 0; i < names.length; i++) {
         if (gains != null && gains[i] > 0) {
            line.append((line.length() > 0 ? "  " : "") + names[i] + "+" + gains[i]);
         }
      }
      g.drawString(gl, line.toString(), cx, getY() + 70, 0xff9afc00, 0xff000000, 1, 17, paint);
      int y = getY() + 110;
      for (int i = 0; roles != null && i < roles.length; i++) {
         if (roles[i] != null) {
            g.drawString(gl, roles[i].name + "  Lv." + roles[i].getLevel(), cx, y, 0xffffffff, 0xff000000, 1, 17, paint);
            y += ROW_HEIGHT;
         }
      }
   }
}
