package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The role page (menu 1): the main role's name, level, experience and power.
 */
public class RolePanel extends MenuPage {
    private static RolePanel instance;

    private RolePanel(Context context) {
        super(context);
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
    void forget() {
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
}
