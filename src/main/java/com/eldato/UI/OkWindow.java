package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

/**
 * A window in the middle of the screen with one button at its foot: the button goes back to the
 * menu it was opened from. Its page draws what lies between (drawContent).
 */
abstract class OkWindow extends Widget {
   final Paint paint = GameUtil.createPaint(Paint.Style.FILL, 18.0F);
   private Image background;
   private Button2 okButton;

   OkWindow(Context context, int width, int height, String buttonText) {
      super(context);
      setSize(Math.min(width, Graphics.getScreenWidth()), Math.min(height, Graphics.getScreenHeight()));
      setPosition((Graphics.getScreenWidth() - getWidth()) / 2, (Graphics.getScreenHeight() - getHeight()) / 2);
      background = ImageLoader.loadImage("/ui/elite_bg.png", 17);
      okButton = new Button2(context);
      okButton.setImage(ImageLoader.loadImage("/btn/menu_btn01.png", 17));
      okButton.setPressedImage(ImageLoader.loadImage("/btn/menu_btn02.png", 17));
      okButton.setText(buttonText);
   }

   /** What the window shows above its button, centred on cx. */
   abstract void drawContent(GL10 gl, Graphics g, int cx);

   @Override
   public void drawFrame(GL10 gl) {
      if (background != null) {
         background.draw(gl, getX(), getY(), 20);
      }
      int cx = getX() + getWidth() / 2;
      drawContent(gl, Graphics.get(gl), cx);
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
