/*
 * Shows the player's VIP level and own role name with a close button and a recharge button, kept
 * as one shared window. show builds the instance on first use and opens it from
 * PowerPanel.currentMenu. close hides it, sets PowerPanel.currentMenu back to that menu, takes it
 * off the UI manager and drops the instance, so the next show builds a fresh panel. Touches go to
 * the close button first and reach the recharge button only when the close button did not take
 * them.
 */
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
 * The VIP page (menu 45): the player's VIP level.
 */
public class VipPanel extends Widget {
    private static VipPanel instance;

    private final Paint paint;
    private final Button2 closeButton;
    /** Leads to the recharge screen, where VIP is bought. */
    final Button2 rechargeButton;

    private VipPanel(Context context) {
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
        this.rechargeButton = new Button2(context);
        this.rechargeButton.setText("充值");
        this.rechargeButton.setSize(100, 40);
        this.rechargeButton.setPosition(120, 170);
        this.rechargeButton.setListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                // Opens the recharge screen without closing this panel.
                RechargePanel.open(getContext());
                return true;
            }
        });
    }

    public static VipPanel show(Context context) {
        if (instance == null) {
            instance = new VipPanel(context);
        }
        // Widget.show stores PowerPanel.currentMenu as the parent menu that close later restores,
        // then clears the closed flag and makes the panel visible.
        instance.show(PowerPanel.currentMenu);
        return instance;
    }

    public static VipPanel getInstance() {
        return instance;
    }

    @Override
    public void close() {
        setVisible(false);
        PowerPanel.currentMenu = getParentMenu();
        App.getInstance().getUiManager().removeWidget(this);
        // After this, getInstance returns null until show is called again.
        instance = null;
    }

    @Override
    public void drawFrame(GL10 gl) {
        Graphics g = Graphics.getInstance(gl);
        // The entry at selfIndex in teamRoles is the player's own role, and its name is drawn
        // under the VIP level.
        AttributeNames role = GameData.getInstance().teamRoles[GameData.selfIndex];
        g.drawString(gl, "VIP " + GameData.getInstance().vipLevel, 120, 100, 20, this.paint);
        g.drawString(gl, role.name, 120, 126, 20, this.paint);
        this.closeButton.draw(gl);
        this.rechargeButton.draw(gl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isVisible()) {
            return false;
        }
        if (!this.closeButton.onTouchEvent(event)) {
            this.rechargeButton.onTouchEvent(event);
        }
        // While the panel is visible, every touch is reported as taken, even one that missed both
        // buttons.
        return true;
    }
}
