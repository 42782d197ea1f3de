/*
 * Draws one activity as a card: its image, a level line, the title above it, a note view filled
 * from fileKey below, and an 进入 button that hands the activity to EnterButtonHandler. The note
 * view and the button are created lazily on the first draw and repositioned every frame, and
 * touches reach only the button. Drawing dereferences info.imageNormal, so the activity must have
 * a normal image.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.UI.NoteView;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

class ActivityPanel extends Widget {
    private Button2 enterButton;
    ActivityInfo info;
    private NoteView selector;
    final LotteryScreen owner;

    /**
     * The widget takes the size of the normal image; with no image it keeps the size Widget gives
     * it.
     */
    public ActivityPanel(LotteryScreen owner0, Context context, ActivityInfo activity) {
        super(context);
        owner = owner0;
        info = activity;
        if(info != null) {
            if(info.imageNormal != null) {
                this.setSize(info.imageNormal.getWidth(), info.imageNormal.getHeight());
            }
        }
    }

    @Override
    public void close() {
    }

    @Override
    public void draw(GL10 gl) {
        int x = this.getX();
        int y = this.getY();
        // A hidden activity with a hint timer running and no pending timer shows its hover image,
        // with the tag icon at the image's right edge.
        if(info.hidden && info.hintTimer != null && info.pendingTimer == null) {
            info.imageHover.draw(gl, x, y, 20);
            owner.tagIcon.draw(gl, info.imageNormal.getWidth() + x, y + 115, 24);
        }
        else {
            info.imageNormal.draw(gl, x, y, 20);
        }

        // -1 is opaque white as an Android colour; the level line uses the paint's current text
        // size, which this method leaves at 15.
        owner.textPaint.setColor(-1);
        int centerX = x + info.imageNormal.getWidth() / 2;
        int textY = y + info.imageNormal.getHeight();
        Graphics.getInstance(gl).drawText(gl, "帮派等级：" + info.level + "级", centerX, textY, 33, owner.textPaint);
        owner.textPaint.setTextSize(20);
        // The title is drawn at size 20, one font height plus 8 px above the level line.
        Graphics.getInstance(gl).drawText(gl, info.title, centerX, (textY - GameUtil.getFontHeight(owner.textPaint)) - 8, -1188281, -12774386, 33, owner.textPaint);
        owner.textPaint.setTextSize(15);
        // The note area is three lines tall at size 15, and the button is placed the same three
        // line heights below the note's top.
        int noteHeight = GameUtil.getFontHeight(owner.textPaint) * 3;
        if(selector == null) {
            this.selector = new NoteView(this.getContext(), owner.textPaint, LotteryScreen.getImageMode());
            this.selector.setSize(info.imageNormal.getWidth() - 20, noteHeight);
            this.selector.setNote(info.fileKey, "|", -1);
        }

        if(this.selector != null) {
            textY += 8;
            this.selector.setPosition(x + 10, textY);
            this.selector.draw(gl, 0, 0, 255);
        }

        if(this.enterButton == null) {
            this.enterButton = CommonUtil.createSizedButton(this.getContext(), this.enterButton, "进入", owner.buttonImages, owner.buttonPressed);
            this.enterButton.setClickListener(new EnterButtonHandler(this));
        }

        if(this.enterButton != null) {
            int buttonY = GameUtil.getFontHeight(owner.textPaint) * 3 + textY;
            this.enterButton.setPosition(centerX - this.enterButton.getWidth() / 2, buttonY);
            this.enterButton.draw(gl);
        }

    }

    @Override
    public void release() {
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if(this.enterButton != null && this.enterButton.onTouch(event)) {
            return true;
        }

        return false;
    }
}
