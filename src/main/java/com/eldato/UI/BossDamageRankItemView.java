/*
 * Draws one row of the boss damage ranking: the rank number, the player's name, and the damage as
 * a short number with its share of the total. The row's height and width come from the owning
 * FieldBossView's paint, padding and title background. The row reads its cells from page.rankRows
 * at its index, so rankRows must be filled before the row is drawn.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

class BossDamageRankItemView extends Widget {
  private int index;
  final FieldBossView page;
  
  public BossDamageRankItemView(FieldBossView fieldBossView, Context context, int index) {
    super(context);
    page = fieldBossView;
    this.index = index;
    int i = GameUtil.lineHeight(fieldBossView.paint) + fieldBossView.rowPadding;
    // The last row leaves out rowPadding, so no gap follows the final line.
    if (index == fieldBossView.rankRows.length - 1)
      i = GameUtil.lineHeight(fieldBossView.paint); 
    setSize(fieldBossView.titleBg.getWidth(), i);
  }
  
  @Override
  public void close() {}
  
  @Override
  public void draw(GL10 gl) {
    page.paint.setColor(-1);
    // The row starts in white (-1). If it belongs to the local player, it is redrawn in yellow
    // (-256 is 0xFFFFFF00).
    if (page.rankRows[this.index][0].equals(GameData.getInstance().teamRoles[GameData.selfIndex].name))
      page.paint.setColor(-256); 
    int i = getX();
    int j = getY();
    int rowY = j;
    // The damage column starts after the widest expected name
    int damageX = i + 52 + 25 + GameUtil.textWidth(page.paint, "帮派成员伤");
    j += GameUtil.lineHeight(page.paint) + 3;
    Graphics.getTextHelper(gl).drawGlText(gl, "" + (this.index + 1), i + 10, rowY, 20, page.paint);
    Graphics.getTextHelper(gl).drawGlText(gl, page.rankRows[this.index][0], i + 52, rowY, 20, page.paint);
    long damage = GameUtil.parseLong(page.rankRows[this.index][1]);
    // The share is damage over the static totalDamage, times 100, with 2 decimals. For example,
    // 500 out of 20000 gives "2.50".
    String str = GameUtil.formatDecimal((float)damage * 1.0F / FieldBossView.totalDamage * 100.0F, 2);
    long amount = damage;
    if (damage > 0L) {
      amount = damage;
      // A positive damage that rounds to "0.00" is shown as "0.01", so it never looks like
      // nothing. For example, 1 out of 1000000 is 0.0001%.
      if (str.equals("0.00"))
        str = "0.01"; 
    } 
    str = CommonUtil.formatChineseNumberSimple(amount) + "（" + str + "%）";
    String text = str;
    // Zero or negative damage shows a bare "0", with no percentage.
    if (amount <= 0L)
      text = "0"; 
    Graphics.getTextHelper(gl).drawGlText(gl, text, damageX, rowY, 20, page.paint);
  }
  
  @Override
  public void release() {}
}
