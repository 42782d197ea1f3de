/*
 * Draws the main role's heart methods on a menu page, one line each with name and level. show
 * makes the single instance on first use and shows it under PowerPanel.currentMenu. MenuPage's
 * close calls forget, so the next show builds a fresh page.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.HeartMethod;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The heart method page (心法, menu 6): the main role's heart methods and their levels.
 */
public class MentalSkillPanel extends MenuPage {
    public static MentalSkillPanel instance;

    private MentalSkillPanel(Context context) {
        super(context);
    }

    public static MentalSkillPanel show(Context context) {
        if (instance == null) {
            instance = new MentalSkillPanel(context);
        }
        instance.show(PowerPanel.currentMenu);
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
        HeartMethod[] methods = role.passiveSkills;
        for (int i = 0; methods != null && i < methods.length; i++) {
            if (methods[i] != null) {
                // Rows are 26 pixels apart starting at y 100, so index 3 lands at y 178. A null
                // slot leaves its row empty rather than closing the gap.
                g.drawString(gl, methods[i].getName() + "  " + methods[i].level + "级", 120, 100 + i * 26, 20, this.paint);
            }
        }
        this.closeButton.draw(gl);
    }
}
