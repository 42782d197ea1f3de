/*
 * Shows one piece of equipment through a single reused page: showWithAttribute stores the piece,
 * an optional role and the menu, then shows the page under PowerPanel.currentMenu. drawFrame draws
 * the piece at x 120 and, when the role wears something in the same slot, that piece at x 440
 * under a heading.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The detail page of a piece of equipment (opened from the power panel): its name, grade, wear
 * level, forge level and attributes, and, for a role, what the same slot of that role holds.
 */
public class EquipmentDetailView extends MenuPage {
    /**
     * Each show call overwrites this page's piece, role and menu rather than making a new page.
     */
    private static EquipmentDetailView instance;

    private final Context context;
    private Equipment equipment;
    private AttributeNames role;
    private int menu;

    private EquipmentDetailView(Context context) {
        super(context);
        this.context = context;
    }

    public static EquipmentDetailView show(Context context, Equipment equipment, int menu) {
        // With a null role, drawFrame draws only the piece.
        return showWithAttribute(context, equipment, null, menu);
    }

    /** Shows equipment beside what role wears in its slot. */
    public static EquipmentDetailView showWithAttribute(Context context, Equipment equipment, AttributeNames role, int menu) {
        if (instance == null) {
            instance = new EquipmentDetailView(context);
        }
        instance.equipment = equipment;
        instance.role = role;
        instance.menu = menu;
        instance.show(PowerPanel.currentMenu);
        return instance;
    }

    public static EquipmentDetailView getInstance() {
        return instance;
    }

    @Override
    void forget() {
        // Clearing the instance makes the next show build a new page.
        instance = null;
    }

    private int drawPiece(GL10 gl, Equipment piece, int x, int y) {
        Graphics g = Graphics.getInstance(gl);
        g.drawString(gl, piece.getName() + "  " + piece.getGradeName(), x, y, 20, this.paint);
        y += 24;
        g.drawString(gl, "穿戴等级  " + piece.getWearLevel() + "级", x, y, 20, this.paint);
        y += 24;
        g.drawString(gl, "强化等级  " + piece.getEnhanceText(), x, y, 20, this.paint);
        int[][] attributes = piece.getAttributes();
        for (int i = 0; i < attributes.length; i++) {
            y += 24;
            g.drawString(gl, AttributeNames.attributeNames[attributes[i][0]] + "  " + attributes[i][1], x, y, 20, this.paint);
        }
        return y;
    }

    @Override
    public void drawFrame(GL10 gl) {
        if (this.equipment == null) {
            return;
        }
        drawPiece(gl, this.equipment, 120, 100);
        // Skips the comparison when the role has no equips, when the slot lies past their end, or
        // when nothing is worn there.
        if (this.role != null && this.role.equips != null && this.equipment.getSlot() < this.role.equips.length
                && this.role.equips[this.equipment.getSlot()] != null) {
            Graphics.getInstance(gl).drawString(gl, "当前装备", 440, 76, 20, this.paint);
            drawPiece(gl, this.role.equips[this.equipment.getSlot()], 440, 100);
        }
        this.closeButton.draw(gl);
    }
}
