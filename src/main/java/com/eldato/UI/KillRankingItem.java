/*
 * A 205x125 cell in MeleeBattle's kill ranking that draws the rank number, the player's head
 * image, the name and the level. On the first draw, the head image and its click panel are made
 * through AttributeNames, keyed to MeleeBattle's window id. A touch inside the cell is passed to
 * that panel. Clicking the head opens RivalInfoPanel for playerId, centred on screen, stores it as
 * the owner's dialog and moves the owner's back button near its bottom edge.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.engine.Collision;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;

import javax.microedition.khronos.opengles.GL10;

class KillRankingItem
  extends Widget
  implements ClickListener
{
  final MeleeBattle owner;
  private int playerId;
  private int rank;
  private String playerName;
  private int level;
  private int roleId;
  private IconButton headPanel;
  /**
   * Width of five wide characters, so the level column sits at the same offset in every cell
   * whatever the name length. It is measured at whatever size the paint has when ensureSprites
   * runs.
   */
  private int nameWidth;
  AttributeNames role;
  private Image headSprite;
  
  public KillRankingItem(MeleeBattle owner, Context context, int playerId, int roleId, int level, String playerName, int rank)
  {
    super(context);
    this.owner = owner;
    DebugLog.print(MeleeBattle.logTag + "KillRankingItem num_palyerId:" + playerId);
    this.playerId = playerId;
    this.rank = rank;
    this.playerName = playerName;
    this.level = level;
    this.roleId = roleId;
    setSize(205, 125);
  }
  
  private void ensureSprites()
  {
    // The role is built once per cell; the log line also calls loadHeadImage.
    if (this.role == null)
    {
      this.nameWidth = CommonUtil.measureText(this.owner.paint, "你你你你你");
      this.role = new AttributeNames(this.roleId, 1, MeleeBattle.getWindowId());
      DebugLog.print(MeleeBattle.logTag + "==role.name" + this.role.name + "==宽度:" + this.role.loadHeadImage(MeleeBattle.getWindowId()).getWidth());
    }
    if (this.headSprite == null)
    {
      DebugLog.print(MeleeBattle.logTag + "tue_headPh == nulltue_headPh == null");
      this.headSprite = this.role.loadHeadImage(MeleeBattle.getWindowId());
      // The panel is sized to the head image, so only the head itself is clickable.
      this.headPanel = CommonUtil.createListView(getContext(), this.headPanel, null);
      this.headPanel.setHeight(this.headSprite.getHeight());
      this.headPanel.setWidth(this.headSprite.getWidth());
      this.headPanel.setClickListener(this);
    }
  }
  
  @Override
  public void draw(GL10 gl)
  {
    ensureSprites();
    // The rank is drawn at size 20 in its own colour; the colour and size are reset right after
    // because the paint is shared.
    int rankX = getX() + 140;
    this.owner.paint.setTextSize(20.0F);
    this.owner.paint.setColor(-16711678);
    Graphics.getBatch(gl).drawText(gl, "" + this.rank, rankX, getY() + 5, 17, this.owner.paint);
    this.owner.paint.setColor(-1);
    this.owner.paint.setTextSize(15.0F);
    int headX = getX() + 75;
    int headY = getY() + 30;
    // The panel is moved to the head's position every frame, so its hit area follows the cell.
    this.headPanel.setPosition(headX, headY);
    this.headSprite.draw(gl, headX, headY, 20);
    this.owner.paint.setColor(-16054784);
    int textY = headY + this.headSprite.getHeight() + 5;
    Graphics.getBatch(gl).drawText(gl, this.playerName, headX - 5, textY, 20, this.owner.paint);
    // The level starts at a fixed nameWidth+5 past the head's x, not after the measured name.
    int levelX = this.nameWidth + headX + 5;
    Graphics.getBatch(gl).drawText(gl, this.level + "级", levelX, textY, 20, this.owner.paint);
    // Restores white so the next widget using the shared paint is not tinted.
    this.owner.paint.setColor(-1);
  }
  
  @Override
  public boolean onTouch(MotionEvent event)
  {
    boolean handled = false;
    if (Collision.hitTest(getX(), getY(), getWidth(), getHeight(), (int)event.getX(), (int)event.getY(), 1, 1))
    {
      handled = true;
      // The panel's result is ignored; any touch inside the cell is reported as handled.
      if ((this.headPanel != null) && (this.headPanel.onTouch(event))) {}
    }
    return handled;
  }
  
  @Override
  public boolean onClick(Widget widget)
  {
    boolean handled = false;
    if (widget == this.headPanel)
    {
      // The dialog is centred on screen: with a width of 800 and a dialog 400 wide, x = 400 - 200
      // = 200.
      this.owner.dialog = RivalInfoPanel.show(getContext(), this.playerId, null, 0, 0);
      this.owner.dialog.setPosition(Graphics.getScreenWidth() / 2 - this.owner.dialog.getWidth() / 2, Graphics.getScreenHeight() / 2 - this.owner.dialog.getHeight() / 2);
      int buttonX = Graphics.getScreenWidth() / 2 - this.owner.backButton.getWidth() / 2;
      // Puts the button's centre 30 above the dialog's bottom edge. With a screen height of 480, a
      // dialog 300 high and a button 40 high, y = 240 + 150 - 20 - 30 = 340.
      int buttonY = Graphics.getScreenHeight() / 2 + this.owner.dialog.getHeight() / 2 - this.owner.backButton.getHeight() / 2 - 30;
      this.owner.backButton.setPosition(buttonX, buttonY);
      handled = true;
    }
    // Clicks from any other widget return false.
    return handled;
  }
  
  @Override
  public void recycle() {}
  
  @Override
  public void close() {}
}
