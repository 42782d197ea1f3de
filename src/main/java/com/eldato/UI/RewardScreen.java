package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Task;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

/**
 * The reward of a finished task (city menu 37): the task's rewards as Task.getRewardText gives
 * them (experience, copper, fame, gold). Its button goes back to the menu it was opened from.
 */
public class RewardScreen extends Widget {
   static final String TAG = RewardScreen.class.getSimpleName() + " ";
   private static RewardScreen instance;
   private final Paint paint = GameUtil.createPaint(Paint.Style.FILL, 18.0F);
   private String rewardText = "";
   private Image background;
   private Button2 okButton;

   private RewardScreen(Context context) {
      super(context);
      setSize(Math.min(420, Graphics.getScreenWidth()), Math.min(240, Graphics.getScreenHeight()));
      setPosition((Graphics.getScreenWidth() - getWidth()) / 2, (Graphics.getScreenHeight() - getHeight()) / 2);
      background = ImageLoader.loadImage("/ui/elite_bg.png", 17);
      okButton = new Button2(context);
      okButton.setImage(ImageLoader.loadImage("/btn/menu_btn01.png", 17));
      okButton.setPressedImage(ImageLoader.loadImage("/btn/menu_btn02.png", 17));
      okButton.setText("领取");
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
   public void drawFrame(GL10 gl) {
      if (background != null) {
         background.draw(gl, getX(), getY(), 20);
      }
      Graphics g = Graphics.get(gl);
      int cx = getX() + getWidth() / 2;
      g.drawString(gl, "任务奖励", cx, getY() + 30, 0xffffff00, 0xff000000, 1, 17, paint);
      g.drawString(gl, rewardText, cx, getY() + 90, 0xffffffff, 0xff000000, 1, 17, paint);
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
