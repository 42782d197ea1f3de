/*
 * Keeps one shared detail page, reused by show and dropped by forget so the next show builds a
 * fresh one; show points it at the item and opens it over the power panel's current menu, and each
 * frame draws the name, the held count and the description.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.Item;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The detail page of an item (opened from the power panel for a type 4 item): its name, how many
 * are held and its description.
 */
public class ItemDetailView extends MenuPage {
    public static ItemDetailView instance;

    private Item item;

    private ItemDetailView(Context context) {
        super(context);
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
    void forget() {
        instance = null;
    }

    @Override
    public void drawFrame(GL10 gl) {
        if (this.item == null) {
            return;
        }
        Graphics g = Graphics.getInstance(gl);
        this.paint.setColor(this.item.getNameColor());
        // The count shown is Item.sumCounts of the item's type and number, not the raw number.
        g.drawString(gl, this.item.getName() + " x" + Item.sumCounts(this.item.getType(), this.item.getNum()), 120, 100, 20, this.paint);
        this.paint.setColor(-1);
        String description = this.item.getDescription();
        if (description != null) {
            g.drawString(gl, description, 120, 130, 20, this.paint);
        }
        this.closeButton.draw(gl);
    }
}
