/*
 * Draws one pending request as a row inside the panel and routes touches either to its accept and
 * reject buttons or to row selection. The row's y position comes from its slot modulo
 * panel.columns, so rows wrap back to the top after each run of columns; draw and onTouch repeat
 * the same offset math. Both buttons hold listeners that share this row, the panel, the slot and
 * the request.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.RankRecord;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

class ApplicationRowView extends Widget {
    final ActivityPanel2 panel;
    /**
     * Position in the panel's list; slot % panel.columns picks the vertical place.
     */
    int slot = 0;
    RankRecord request = null;
    /**
     * Slot under the last ACTION_DOWN, or -1; a tap selects the row only if both down and up land
     * on it.
     */
    int pressedSlot = -1;
    Button2 acceptButton;
    Button2 rejectButton;

    public ApplicationRowView(ActivityPanel2 panel, Context context, RankRecord request, int slot) {
        super(context);
        this.panel = panel;
        this.request = request;
        this.slot = slot;
        // Each button gets the panel's font and label and a listener bound to this row's slot and
        // request.
        if (acceptButton == null) {
            acceptButton = new Button2(getContext());
            acceptButton.setFont(panel.acceptFont);
            acceptButton.setLabel(panel.acceptText);
            acceptButton.setOnClick(new AcceptApplicationListener(this, panel, slot, request));
        }
        if (rejectButton == null) {
            rejectButton = new Button2(getContext());
            rejectButton.setFont(panel.rejectFont);
            rejectButton.setLabel(panel.rejectText);
            rejectButton.setOnClick(new RejectApplicationListener(this, panel, slot, request));
        }
        // The row takes the size of one frame.
        setSize(panel.frame.getWidth(), panel.frame.getHeight());
    }

    @Override
    public void draw(GL10 gl10) {
        int left = getX() + 27;
        int itemTop = getY() + 78;
        // Example: with columns 5, frame height 40 and slot 7, the offset is 7 % 5 = 2 rows of 43
        // pixels = 86, plus itemTop.
        int rowOffset = slot % panel.columns * (panel.frame.getHeight() + 3) + itemTop;
        int halfHeight = panel.frame.getHeight() / 2;
        panel.frame.draw(gl10, left, rowOffset, 20);
        // A streak of n draws icon n-1, so streak must not exceed the icons array length; a streak
        // of 0 or a null icon draws only the name.
        if (request.streak > 0 && panel.icons[request.streak - 1] != null) {
            panel.icons[request.streak - 1].draw(gl10, left + 3, rowOffset + halfHeight, 6);
            Graphics.getInstance(gl10).drawText(gl10, request.nickname, left + 75, rowOffset + halfHeight, 3, panel.paint);
        } else {
            Graphics.getInstance(gl10).drawText(gl10, request.nickname, left + 75, rowOffset + halfHeight, 3, panel.paint);
        }
        Graphics.getInstance(gl10).drawText(gl10, String.valueOf(request.level), left + 140, rowOffset + halfHeight, 3, panel.paint);
        Graphics.getInstance(gl10).drawText(gl10, String.valueOf(request.vip), left + 211, rowOffset + halfHeight, 3, panel.paint);
        // Elapsed time is server time minus the request's score, formatted by formatRelativeTime.
        Graphics.getInstance(gl10).drawText(gl10, String.valueOf(CommonUtil.formatRelativeTime(GameData.getServerTime() - request.score)), left + 296, rowOffset + halfHeight, 3, panel.paint);
        if (acceptButton != null) {
            // Both buttons are placed from the row's right edge using the accept button's width:
            // accept at 3.5 widths in and reject at 2 widths in.
            acceptButton.setPosition(panel.frame.getWidth() + left - acceptButton.getWidth() * 7 / 2, rowOffset + halfHeight / 2);
            acceptButton.draw(gl10);
        }
        if (rejectButton != null) {
            rejectButton.setPosition(panel.frame.getWidth() + left - acceptButton.getWidth() * 2, rowOffset + halfHeight / 2);
            rejectButton.draw(gl10);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        // The buttons see the event first; if either consumes it, the row skips its own selection
        // handling.
        boolean hit = (acceptButton != null && acceptButton.onTouch(event))
                || (rejectButton != null && rejectButton.onTouch(event));
        if (hit) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressedSlot = -1;
                // The hit box spans the row's width except its rightmost 100 pixels. Vertically it
                // uses the same slot offset as draw, with getHeight as the height.
                if (getX() <= touchX && getX() + getWidth() - 100 >= touchX &&
                        getY() + slot % panel.columns * (panel.frame.getHeight() + 3) + 78 <= touchY &&
                        getY() + getHeight() + slot % panel.columns * (panel.frame.getHeight() + 3) + 78 >= touchY) {
                    pressedSlot = slot;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (getX() <= touchX && getX() + getWidth() - 100 >= touchX &&
                        getY() + slot % panel.columns * (panel.frame.getHeight() + 3) + 78 <= touchY &&
                        getY() + getHeight() + slot % panel.columns * (panel.frame.getHeight() + 3) + 78 >= touchY &&
                        pressedSlot == slot) {
                    // The selection is set on every matching tap; needRedraw is only set under the
                    // condition below.
                    panel.selectedIndex = slot;
                    // A redraw is requested only when this request's itemId differs from the
                    // current role's id.
                    if (panel.rows[panel.selectedIndex].request.itemId != GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                        panel.needRedraw = true;
                    }
                }
                break;
            }
        }
        // Returns false whenever the buttons did not consume the event, even after a row
        // selection.
        return false;
    }

    /**
     * close and onPause are both empty.
     */
    @Override
    public void close() {
    }

    @Override
    public void onPause() {
    }
}
