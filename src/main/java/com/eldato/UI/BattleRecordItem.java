/*
 * A 555x25 row in MeleeBattle's battle list. The constructor builds the record sentence from mode
 * and streaks, and draw paints that sentence, the kill count and the reward into a texture once.
 * Each frame, draw then places the owner's two icons in the gaps that the texture leaves between
 * the numbers. A touch inside the row makes it the owner's currentReport, which draws highlighted,
 * and passes the touch to a lazily made IconButton. Clicking that button opens a confirmation box,
 * and its callback fetches this row's battle log. recycle frees the texture so the next draw
 * rebuilds it.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.engine.Collision;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;

import javax.microedition.khronos.opengles.GL10;

class BattleRecordItem
  extends Widget
  implements ClickListener
{
  /**
   * Shared with the other rows: paint, swIcon, ylIcon, textHeight and currentReport all live on
   * the owner.
   */
  final MeleeBattle owner;
  /**
   * Stays empty when mode is neither 1 nor 2, so the row then shows only the numbers and icons.
   */
  String text = "";
  /**
   * Gap put on each side of each icon, so the width formula counts it four times.
   */
  int spacing = 10;
  private String playerName;
  private int killCount;
  private int rewardValue;
  long battleId;
  int mode;
  /**
   * Stays 0 if owner.paint is null at construction, which gives the detail panel zero width.
   */
  private int totalWidth;
  /**
   * Built on the first draw, then reused until recycle clears it.
   */
  private Image textSprite;
  private IconButton detailPanel;
  
  public BattleRecordItem(MeleeBattle owner, Context context, long battleId, int mode, String playerName, int streak, int killCount, int rewardValue, int endedStreak)
  {
    super(context);
    this.owner = owner;
    this.playerName = playerName;
    this.killCount = killCount;
    this.rewardValue = rewardValue;
    this.battleId = battleId;
    this.mode = mode;
    // Mode 2 writes a loss sentence and adds the player's own streak only when it was above 1.
    if (mode == 2)
    {
      this.text = ("您遭遇了" + playerName + "不幸战败，");
      if (streak > 1) {
        this.text += (streak + "连杀被终结，");
      }
      this.text += "获得";
    }
    else if (mode == 1)
    {
      this.text = "您";
      // A streak title is added only when the player has a streak and did not end someone else's.
      // A killInfo row is read as [threshold, title]: row i matches when streak >= threshold[i]
      // and < threshold[i+1]. With thresholds 3, 5, 10, a streak of 7 matches only the 5 row,
      // while a streak of 2 matches none and adds no title.
      if ((streak > 1) && (endedStreak <= 1))
      {
        int i = 0;
        while ((MeleeBattle.killInfo != null) && (i < MeleeBattle.killInfo.length))
        {
          // The last row has no upper bound, so any streak at or above its threshold matches it.
          if (i == MeleeBattle.killInfo.length - 1)
          {
            if (streak >= CommonUtil.toInt(MeleeBattle.killInfo[i][0])) {
              this.text = (this.text + MeleeBattle.killInfo[i][1] + "，");
            }
          }
          else if ((streak >= CommonUtil.toInt(MeleeBattle.killInfo[i][0])) && (streak < CommonUtil.toInt(MeleeBattle.killInfo[(i + 1)][0]))) {
            this.text = (this.text + MeleeBattle.killInfo[i][1] + "，");
          }
          i++;
        }
      }
      // An ended streak above 1 replaces the plain "defeated" wording with the ended-streak
      // wording.
      if (endedStreak > 1) {
        this.text = (this.text + "终结了" + playerName + "的" + endedStreak + "连杀，");
      } else {
        this.text = (this.text + "战胜了" + playerName + "，");
      }
      if (streak > 1) {
        this.text = (this.text + "取得了" + streak + "连杀，");
      }
      this.text += "获得";
    }
    DebugLog.print(MeleeBattle.logTag + "BatReItem:" + this.text);
    if (owner.paint != null)
    {
      owner.paint.setTextSize(15.0F);
      // Sums the sentence, both icon widths, the kill count text, the reward text and four gaps,
      // measured at size 15. This is the same size and layout that draw uses.
      this.totalWidth = (CommonUtil.measureText(owner.paint, this.text) + owner.swIcon.getWidth() + owner.ylIcon.getWidth() + CommonUtil.measureText(owner.paint, killCount + "，") + CommonUtil.measureText(owner.paint, "" + rewardValue) + this.spacing * 4);
    }
    setSize(555, 25);
    DebugLog.print(MeleeBattle.logTag + "lenght_total:" + this.totalWidth);
  }
  
  private void ensurePanel()
  {
    // Created on the first draw. onTouch checks for null, so a touch before any draw skips the
    // panel.
    if (this.detailPanel == null)
    {
      this.detailPanel = new IconButton(getContext());
      // Sized to totalWidth by textHeight, so the clickable area follows the measured line rather
      // than the whole row.
      this.detailPanel.setHeight(this.owner.textHeight);
      this.detailPanel.setWidth(this.totalWidth);
      this.detailPanel.setClickListener(this);
    }
  }
  
  @Override
  public void draw(GL10 gl)
  {
    // Only the row that onTouch last stored as currentReport gets the highlight panel.
    if (this.owner.currentReport == this) {
      Graphics.getBatch(gl).drawPanel(gl, getX() + 10, getY(), getWidth() - 20, getHeight(), 10, -1356849634, true, 2);
    }
    ensurePanel();
    this.owner.paint.setTextSize(15.0F);
    // Offset 35 matches the x at which the text starts inside the texture.
    this.detailPanel.setPosition(getX() + 35, getY());
    if (this.textSprite == null)
    {
      Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
      DebugLog.print(MeleeBattle.logTag + "==getWidth():" + getWidth() + "==getHeight():" + getHeight());
      Canvas canvas = new Canvas(bitmap);
      int textX = 35;
      int textY = this.owner.textHeight;
      canvas.drawText(this.text, textX, textY, this.owner.paint);
      DebugLog.print(MeleeBattle.logTag + "==x_str:" + textX + "==y_str:" + textY);
      // Skips past the sentence, a gap, the icon's width and another gap, because the icon is
      // drawn in GL below, not into the bitmap. With a sentence 200 wide, spacing 10 and an icon
      // 20 wide, the kill count lands at 35+200+10+20+10 = 275.
      textX = textX + CommonUtil.measureText(this.owner.paint, this.text) + this.spacing + this.owner.swIcon.getWidth() + this.spacing;
      canvas.drawText(this.killCount + "", textX, textY, this.owner.paint);
      textX = textX + CommonUtil.measureText(this.owner.paint, "" + this.killCount) + this.spacing + this.owner.ylIcon.getWidth() + this.spacing;
      canvas.drawText(this.rewardValue + "", textX, textY, this.owner.paint);
      this.textSprite = Graphics.createImage(bitmap);
    }
    if (this.textSprite != null) {
      this.textSprite.draw(gl, getX(), getY(), 20);
    }
    // Recomputed each frame with the same sums so the icons fall into the gaps left in the
    // texture. It relies on the paint having just been set to size 15.
    int iconX = getX() + 35 + CommonUtil.measureText(this.owner.paint, this.text) + this.spacing;
    this.owner.swIcon.draw(gl, iconX, getY(), 20);
    iconX += this.owner.swIcon.getWidth() + this.spacing + CommonUtil.measureText(this.owner.paint, "" + this.killCount) + this.spacing;
    this.owner.ylIcon.draw(gl, iconX, getY(), 20);
  }
  
  @Override
  public boolean onTouch(MotionEvent event)
  {
    boolean handled = false;
    // The touch is tested as a 1x1 box against the row's bounds.
    if (Collision.hitTest(getX(), getY(), getWidth(), getHeight(), (int)event.getX(), (int)event.getY(), 1, 1))
    {
      handled = true;
      // The selection stays after the touch ends, so the next draw shows this row highlighted.
      this.owner.currentReport = this;
      // The panel's result is ignored; any touch inside the row counts as handled.
      if ((this.detailPanel != null) && (this.detailPanel.onTouch(event))) {}
    }
    return handled;
  }
  
  @Override
  public boolean onClick(Widget widget)
  {
    // Only this row's own panel opens the replay prompt, yet every click reports true.
    if (this.detailPanel == widget) {
      // The callback is given this row so it can read battleId and mode.
      MessageBox.show("大乱斗记录", "观看与 " + this.playerName + " 战斗回放|是否确定？", new BattleReplayConfirmCallback(this), null);
    }
    return true;
  }
  
  @Override
  public void recycle()
  {
    // The texture goes back to the image cache and is nulled, so the next draw renders the text
    // again.
    if (this.textSprite != null)
    {
      App.getInstance().getImageCache().release(this.textSprite);
      this.textSprite = null;
    }
  }
  
  @Override
  public void close() {}
}
