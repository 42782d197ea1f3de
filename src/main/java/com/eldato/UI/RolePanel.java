/*
 * Draws the main role's page as one shared panel: show builds it on first use and opens it under
 * PowerPanel's current menu, and forget drops it so the next show builds a fresh one. Each frame
 * reads the role at GameData.selfIndex from the team, draws its name, level, experience and power,
 * then rebuilds the attribute lines from that role and lays them out in columns of ten.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The role page (menu 1): the main role's name, level, experience, power and attributes.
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
        // Also runs on an existing panel, so a second show reopens the same panel.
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

    /** The lines of the role's attributes last drawn, "name  value" in the order of AttributeNames.attributeNames. */
    String[] attributeLines;

    /** The role's attributes as the battle counts them, "name  value" in the order of AttributeNames.attributeNames. */
    static String[] attributeLines(AttributeNames role) {
        // The order here must match AttributeNames.attributeNames entry by entry, since line i
        // pairs name i with value i; that name array needs at least as many entries as these 19
        // values, or the loop below throws.
        int[] values = {role.maxHp(false, false), role.commonAttackValue(), role.commonDefenseValue(), role.skillAttackValue(),
                role.skillDefenseValue(), role.magicAttackValue(), role.magicDefenseValue(), role.critValue(), role.toughValue(),
                role.hitValue(), role.dodgeValue(), role.destroyValue(), role.blockingValue(), role.killValue(), role.speedValue(),
                role.forceValue(), role.skillValue(), role.magicValue(), role.angerValue()};
        String[] lines = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            lines[i] = AttributeNames.attributeNames[i] + "  " + values[i];
        }
        return lines;
    }

    @Override
    public void drawFrame(GL10 gl) {
        Graphics g = Graphics.getInstance(gl);
        AttributeNames role = GameData.getInstance().teamRoles[GameData.selfIndex];
        g.drawString(gl, role.name + "  " + role.getLevel() + "级", 120, 100, 20, this.paint);
        g.drawString(gl, "经验  " + role.getExp(), 120, 126, 20, this.paint);
        g.drawString(gl, "战力  " + role.getPower(), 120, 152, 20, this.paint);
        this.attributeLines = attributeLines(role);
        for (int i = 0; i < this.attributeLines.length; i++) {
            // Column is i / 10 and row is i % 10, so 19 lines fill ten in the first column and
            // nine in the second: entry 12 goes to x 120 + 240 = 360, y 186 + 2 * 24 = 234.
            g.drawString(gl, this.attributeLines[i], 120 + i / 10 * 240, 186 + i % 10 * 24, 20, this.paint);
        }
        this.closeButton.draw(gl);
    }
}
