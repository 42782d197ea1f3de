package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The role page (menu 1): the main role's name, level, experience and power.
 */
public class RolePanel extends Widget {
    private static RolePanel instance;

    private final Paint paint;
    private final Button2 closeButton;

    private RolePanel(Context context) {
        super(context);
        this.paint = GameUtil.createPaint();
        this.paint.setTextSize(16.0F);
        this.closeButton = new Button2(context);
        this.closeButton.setText("关闭");
        this.closeButton.setSize(80, 40);
        this.closeButton.setPosition(700, 40);
        this.closeButton.setListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                close();
                return true;
            }
        });
    }

    public static RolePanel show(Context context) {
        if (instance == null) {
            instance = new RolePanel(context);
        }
        instance.show(PowerPanel.currentMenu);
        return instance;
    }

    public static RolePanel getInstance() {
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
        Graphics g = Graphics.getInstance(gl);
        AttributeNames role = GameData.getInstance().teamRoles[GameData.selfIndex];
        g.drawString(gl, role.name + "  " + role.getLevel() + "级", 120, 100, 20, this.paint);
        g.drawString(gl, "经验  " + role.getExp(), 120, 126, 20, this.paint);
        g.drawString(gl, "战力  " + role.getPower(), 120, 152, 20, this.paint);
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
