/*
 * Draws one battle record row: a round heading, the two side texts, a coloured result text and a
 * replay button. Touches inside the row's bounds are routed to that button. Its click opens a
 * confirmation whose handler starts a replay with this row's points.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

class FactionFightRecordView extends Widget {
    final FactionFightUI fightUi;
    private String[] record = null;
    /**
     * Used as the row height when the view is sized.
     */
    int itemHeight = 50;
    private int roundIndex = 0;
    private Button2 replayButton;
    int points;

    public FactionFightRecordView(FactionFightUI fightUi, Context pContext, String[] data, int i) {
        super(pContext);
        this.fightUi = fightUi;
        this.record = data;
        this.roundIndex = i;
        // Points are parsed from the fourth record entry; a non-numeric value throws
        // NumberFormatException out of the constructor.
        this.points = Integer.parseInt(data[3]);
        // The row is 20 pixels narrower than the screen's panel.
        this.setSize(fightUi.panel.getWidth() - 20, itemHeight);
        this.replayButton = new Button2(this.getContext());
        this.replayButton.setImage(fightUi.buttonNormal);
        this.replayButton.setPressImage(fightUi.buttonPressed);
        this.replayButton.setClickListener(new RecordWatchListener(this, fightUi));
    }

    @Override
    public void draw(GL10 gl) {
        int y = this.getY();
        this.fightUi.paint.setColor(0xFFAB9600);
        // The heading shows roundIndex plus one, so index 0 reads as round 1.
        Graphics.create(gl).drawText(gl, "第" + (this.roundIndex + 1) + "回合", this.getX() + this.getWidth() / 2, y, 17, this.fightUi.paint);
        this.fightUi.paint.setColor(0xFFFFFFFF);
        Graphics.create(gl).drawText(gl, this.record[0], this.getX() + 22, y + 25, 20, this.fightUi.paint);
        // Result text containing the win literal is drawn red; any other text, including an empty
        // one, is drawn green.
        if (this.record[1].contains("战胜了"))
            this.fightUi.paint.setColor(0xFFFF0000);
        else
            this.fightUi.paint.setColor(0xFF00FF00);

        Graphics.create(gl).drawText(gl, this.record[1], this.getX() + this.getWidth() / 2 - 40, y + 25, 17, this.fightUi.paint);
        this.fightUi.paint.setColor(0xFFFFFFFF);
        Graphics.create(gl).drawText(gl, this.record[2], this.getX() + 175, y + 25, 20, this.fightUi.paint);
        this.replayButton.setPosition(this.getX() + 265, y + 24);
        this.replayButton.draw(gl);
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public boolean handleTouch(MotionEvent motionEvent) {
        // Returns false for touches outside the row; inside it, the result is whatever the replay
        // button reports.
        return GameUtil.inRect(
                (int) motionEvent.getX(),
                (int) motionEvent.getY(),
                0,
                0,
                this.getX(),
                this.getY(),
                this.getWidth(),
                this.getHeight()) && this.replayButton != null && this.replayButton.handleTouch(motionEvent);
    }

    @Override
    public void close() {
    }
}
