/*
 * A single-line text input that draws its rich text clipped to its inner box and moves it left
 * when it is wider than the box, so the end stays in view, with a blinking cursor after it. The
 * paint and blink timer belong to the owning TipPanel, and a selection runs a SelectAction on that
 * panel.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

class CursorTextView extends TextInput {

	/**
	 * Outer class reference
	 */
	final TipPanel owner;
	
	public CursorTextView(TipPanel owner, Context activity) {
		super(activity);
		this.owner = owner;
	}

	@Override
	public void onSelect(int id) {
		SelectAction cp = new SelectAction(owner);
		cp.setIndex(id);
		runAction(cp);
	}

	@Override
	public void draw(GL10 gl) {
		if (isDisplayed()) {
			owner.paint.setColor(Color.WHITE);
			// 限定文本绘制区域
			Graphics.get(gl).clip(gl, getPosX() + getInsetLeft(),
					getPosY(), getWidgetWidth() - getInsetLeft() - getInsetRight(), getWidgetHeight());
			// 文本超出时向左偏移，保证光标可见
			owner.paint.setTextSize(TipPanel.textSize);
			int textWidth = owner.getTextWidth(
					GameUtil.plainText(getText()), owner.paint);
			// linkDeltaX is zero or negative. For example with x 0, width 200, insets 5 and 5 and
			// text 250 wide, 260 exceeds 190, so the text moves by -70 and the cursor lands at x
			// 183.
			int linkDeltaX = 0;
			if (getPosX() + getInsetLeft() + textWidth + getInsetRight() > getPosX()
					+ getWidgetWidth() - 10) {
				linkDeltaX = getPosX()
						+ getWidgetWidth() - 10
						- (getPosX() + getInsetLeft() + textWidth + getInsetRight());
			}
			// 处理文本显示
			if (getText() != null && !getText().equals("")) {
				owner.drawRichText(gl, getText(), getTextColor(),
						linkDeltaX + getPosX() + getInsetLeft(),
						getPosY() + getInsetTop(), getWidgetWidth(), false,
						false, 0, owner.paint);
			}
			// 光标闪烁
			if (owner.blinkStart == 0) {
				owner.blinkStart = System.currentTimeMillis();
			} else {
				owner.paint.setColor(Color.WHITE);
				if (System.currentTimeMillis()
						- owner.blinkStart > 0
						&& System.currentTimeMillis()
								- owner.blinkStart < 500) {
					Graphics
							.get(gl)
							.drawString(
									gl,
									"|",
									(linkDeltaX
											+ getPosX() + getInsetLeft() + textWidth)
											- 2,
									getPosY()
											+ getInsetTop(),
									20,
									owner.paint);
				} else if (System.currentTimeMillis()
						- owner.blinkStart >= 1000) {
					owner.blinkStart = System.currentTimeMillis();
				}
			}
			// Closes the clip opened at the top of this method; both run only while the view is
			// displayed.
			Graphics.get(gl).endClip(gl);
		}
	}
}
