/*
 * Draws one region entry on the big map, 311 by 102. It shows a texture from its key and, centred
 * beside it, either the region name or an enter button that BigMapChoiceClickListener handles.
 * Texture and button are built on the first draw call, so onTouch returns false until the widget
 * has drawn once.
 */
package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.UI.Button2;
import com.eldato.UI.Widget;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

class BigMapChoiceItem extends Widget {
    private Image texture;
    private String itemName;
    private String itemKey;
    private Paint paint;
    private Button2 button;
    /**
     * Region index compared with SubView.getRegionIndex of the scene's city id to pick what is
     * drawn.
     */
    byte slot;
    final CityScene bigMap;

    public BigMapChoiceItem(CityScene ascene, Context context, int i, String s, String s1) {
        super(context);
        
        bigMap = ascene;
        slot = (byte) i;
        itemName = s;
        itemKey = s1;
        DebugLog.traceCall(CityScene.logTag, "ItemofBigMapChoose", "name=" + s);
        setSize(311, 102);
        paint = GameUtil.createPaint(Paint.Style.FILL, 25.0F);
        paint.setFakeBoldText(true);
    }

    @Override
    public void draw(GL10 gl10) {
        if (texture == null) {
            texture = ImageLoader.loadImage(itemKey, 10);
        }
        if (button == null) {
            button = new Button2(bigMap.context);
            button.setText("进入");
            button.setNormalImage(bigMap.buttonImage);
            button.setPressedImage(bigMap.buttonPressImage);
            button.setClickListener(new BigMapChoiceClickListener(this));
        }
        
        int x = getX();
        int y = getY();
        
        texture.draw(gl10, x, y, 20);
        // The button centre sits 80 left of the texture's right edge and 65 below its top, e.g. x
        // 10 with width 300 gives 230.
        int btnX = x + texture.getWidth() - 80;
        int btnY = y + 65;
        
        int currentRegion = SubView.getRegionIndex(bigMap.cityData.getId());
        // Only the current region, while the scene state is 38, shows the name text centred there
        // instead of the button.
        if (slot == currentRegion) {
            if (bigMap.state == 38) {
                Graphics.getInstance(gl10).drawString(gl10, itemName, btnX, btnY - GameUtil.getFontHeight(paint) / 2, 0xFFFFFFFF, 0, 17, paint);
            } else if (button != null) {
                button.setPosition(btnX - button.getWidth() / 2, btnY - button.getHeight() / 2);
                button.draw(gl10);
            }
        } else if (button != null) {
            button.setPosition(btnX - button.getWidth() / 2, btnY - button.getHeight() / 2);
            button.draw(gl10);
        }
    }

    @Override
    public boolean onTouch(MotionEvent motionevent) {
        // Touches go to the button alone.
        if (button != null) {
            return button.onTouch(motionevent);
        }
        return false;
    }

    @Override
    public void update() {
    }

    @Override
    public void close() {
    }
}
