package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.HeartMethod;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The heart method page (心法, menu 6): the main role's heart methods and their levels.
 */
public class MentalSkillPanel extends Widget {
    public static MentalSkillPanel instance;

    private final Paint paint;
    private final Button2 closeButton;

    private MentalSkillPanel(Context context) {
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

    public static MentalSkillPanel show(Context context) {
        if (instance == null) {
            instance = new MentalSkillPanel(context);
        }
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
        Graphics g = Graphics.getInstance(gl);
        AttributeNames role = GameData.getInstance().teamRoles[GameData.selfIndex];
        HeartMethod[] methods = role.passiveSkills;
        for (int i = 0; methods != null && i < methods.length; i++) {
            if (methods[i] != null) {
                g.drawString(gl, methods[i].getName() + "  " + methods[i].level + "级", 120, 100 + i * 26, 20, this.paint);
            }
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
