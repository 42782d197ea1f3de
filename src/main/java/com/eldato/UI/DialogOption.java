/*
 * Draws one selectable row of an NpcDialog. The row takes its size from the dialog's shared row
 * background, or 290 by 37 when that image is not yet loaded. It draws its text through a NoteView
 * that is built on first draw and then cached. A daily-reward row with no uses left shows a
 * countdown or a fetching notice instead. OptionTouchListener sets and clears the pressed flag,
 * and NpcDialog.selectOption reads type and task.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;

import com.eldato.XianMo_OL.GameData;

import javax.microedition.khronos.opengles.GL10;

public class DialogOption extends Widget
{
  boolean pressed;
  int type;
  public String text;
  com.eldato.UI.NoteView textView;
  com.eldato.XianMo_OL.Task task;
  final NpcDialog owner;

  public DialogOption(NpcDialog dialog, Context context)
  {
    super(context);
    owner = dialog;
    if (this.owner.panelBackground != null)
      setSize(this.owner.panelBackground.getWidth(), this.owner.panelBackground.getHeight());
    else
      setSize(290, 37);
  }

  @Override
  public void onEnter() {
  }

  @Override
  public void close() {
  }

  @Override
  public void draw(GL10 gl) {
    if (this.owner.panelBackground != null) {
      this.owner.panelBackground.draw(gl, getX(), getY(), 20);
    }

    // Text is inset 25 px from each side of the row and centred vertically on one font line.
    int textWidth = this.owner.panelBackground.getWidth() - 25 - 25;
    int textHeight = com.eldato.engine.GameUtil.getFontHeight(com.eldato.XianMo_OL.CityScene.getInstance().paint);
    int textX = getX() + 25;
    int textY = getY() + (getHeight() - textHeight) / 2;

    boolean flag = true;
    // When the everyday timer is missing or finished, a fetching message replaces the countdown;
    // flag stops the normal text from drawing over it.
    if ((this.type == -7) && (GameData.getInstance().dailyCount <= 0)) {
      com.eldato.XianMo_OL.CityScene.getInstance().paint.setColor(Color.RED);
      String str;
      if ((GameData.getInstance().everydayInfo != null) && (!GameData.getInstance().everydayInfo.isFinished()))
        str = GameData.getInstance().everydayInfo.getFormattedTime(0) + "后增加1次";
      else
        str = "联网获取次数中";
      com.eldato.engine.graphics.Graphics.getGraphics(gl).drawText(gl, str, textX, textY, 20, com.eldato.XianMo_OL.CityScene.getInstance().paint);

      com.eldato.XianMo_OL.CityScene.getInstance().paint.setColor(-1386155);
      com.eldato.engine.graphics.Graphics.getGraphics(gl).drawLine(gl, textX, textY + textHeight, textX + com.eldato.engine.GameUtil.getTextWidth(com.eldato.XianMo_OL.CityScene.getInstance().paint, str), textY + textHeight, -1386155);
      flag = false;
    }

    if (flag) {
      // Built once per text; NpcDialog.refreshRewardOption clears it so a changed text is laid out
      // again.
      if (this.textView == null) {
        this.textView = new com.eldato.UI.NoteView(getContext(), com.eldato.XianMo_OL.CityScene.getInstance().paint, NpcDialog.getDialogId());
        this.textView.setSize(textWidth, textHeight);
        this.textView.setText(this.text, "|", -1386155);
      }

      if (this.textView != null) {
        this.textView.setPosition(textX, textY);
        this.textView.draw(gl, 0);

        // The underline matches the width of the first text line.
        com.eldato.engine.graphics.Graphics.getGraphics(gl).drawLine(gl, textX, textY + textHeight, textX + this.textView.getLineWidth(0), textY + textHeight, -1386155);
      }
    }
  }
}
