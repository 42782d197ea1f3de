package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.Item;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The detail page of an item (opened from the power panel for a type 4 item): its name, how many
 * are held and its description.
 */
public class ItemDetailView extends Widget {
    public static ItemDetailView instance;

    private Item item;
    private final Paint paint;
    private final Button2 closeButton;

    private ItemDetailView(Context context) {
        super(context);
        this.paint = GameUtil.createPaint();
        this.paint.setTextSize(16.0F);
        this.closeButton = new Button2(context);
        this.closeButton.setText("关闭");
        this.closeButton.setPosition(700, 40);
        this.closeButton.setListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                close();
                return true;
            }
        });
    }

    public static ItemDetailView show(Context context, Item item) {
        if (instance == null) {
            instance = new ItemDetailView(context);
        }
        instance.item = item;
        instance.show(PowerPanel.currentMenu);
        return instance;
    }

    @Override
    public void close() {
        setVisible(false);
        PowerPanel.currentMenu = getParentMenu();
        App.getInstance().getUiManager().removeWidget(this);
        instance = null;
    }

    @Override
    public void drawFrame(GL10 gl) {
        if (this.item == null) {
            return;
        }
        Graphics g = Graphics.getInstance(gl);
        this.paint.setColor(this.item.getNameColor());
        g.drawString(gl, this.item.getName() + " x" + Item.sumCounts(this.item.getType(), this.item.getNum()), 120, 100, 20, this.paint);
        this.paint.setColor(-1);
        String description = this.item.getDescription();
        if (description != null) {
            g.drawString(gl, description, 120, 130, 20, this.paint);
        }
        this.closeButton.draw(gl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isVisible()) {
            return false;
        }
        this.closeButton.onTouchEvent(event);
        return true;
    }
}
