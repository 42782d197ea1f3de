package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Task;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The reward of a finished task (city menu 37): the task's rewards as Task.getRewardText gives
 * them (experience, copper, fame, gold). Its button goes back to the menu it was opened from.
 */
public class RewardScreen extends OkWindow {
   static final String TAG = RewardScreen.class.getSimpleName() + " ";
   private static RewardScreen instance;
   private String rewardText = "";

   private RewardScreen(Context context) {
      super(context, 420, 240, "领取");
   }

   /** Fills the shared screen (made on first use) with the task's rewards; icons drop out of the text. */
   public static RewardScreen show(Context context, Task task) {
      if (instance == null) {
         instance = new RewardScreen(context);
      }
      instance.rewardText = task == null ? "" : task.getRewardText().replaceAll("<img>[^<]*</>", "").replaceAll("<[^>]*>", "");
      instance.setClosed(false);
      instance.setVisible(true);
      DebugLog.verboseCall(TAG, "show", "奖励=" + instance.rewardText);
      return instance;
   }

   public static RewardScreen getInstance() {
      return instance;
   }

   @Override
   void drawContent(GL10 gl, Graphics g, int cx) {
      g.drawString(gl, "任务奖励", cx, getY() + 30, 0xffffff00, 0xff000000, 1, 17, paint);
      g.drawString(gl, rewardText, cx, getY() + 90, 0xffffffff, 0xff000000, 1, 17, paint);
   }
}
