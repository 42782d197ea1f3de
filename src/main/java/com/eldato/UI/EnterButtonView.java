/*
 * A selectable notice row drawn with GL. It draws a background that swaps when this row is the
 * dialog's selected notice, then a read or unread icon, the title and the message's age at the
 * right edge. A touch released inside the row selects it, clears the dialog's content view,
 * relabels the enter button "进入" and marks the message read.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Message2;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

class EnterButtonView extends Widget {

	public EnterButtonView(MailDialog maildialog, Context context,
			Message2 message) {
		super(context);
		screen = maildialog;
		entry = message;
		resize(screen.bgImage3.getWidth(),
				screen.bgImage3.getHeight());
	}

	@Override
	public void draw(GL10 g) {
		int x = left();
		int y = top();
		int w = width();
		int h = height();

		// The dialog holds a single selectedNotice reference, so at most one row draws the
		// highlighted background at a time.
		if (screen.selectedNotice != this) {
			screen.bgImage3.draw(g, x, y, 20);
		} else {
			screen.bgImage4.draw(g, x, y, 20);
		}

		int iconX = x + 7;

		// With a null entry, only the background is drawn.
		if (entry != null) {
			if (!entry.read) {
				screen.senderIcon.draw(g, iconX, h / 2 + y,
						6);
			} else {
				screen.readIcon.draw(g, iconX, h / 2 + y,
						6);
			}

			// text
			screen.textPaint
					.setTextSize(15);
			screen.textPaint.setColor(-1);
			Graphics.get(g).drawString(g, entry.title,
					iconX + screen.senderIcon.getWidth() + 7,
					y + h / 2, 6,
					screen.textPaint);

			// time
			CommonUtil
					.drawGlText(g,
							""
									+ CommonUtil.formatRelativeTime(GameData.getServerTime()
											- entry.time), x + w - 10, y + h
									/ 2, 10, screen.textPaint);
		}
	}

	@Override
	public boolean onTouch(MotionEvent motionevent) {
		boolean flag = false;
		// Only ACTION_UP is checked, against a 1x1 box at the touch point, so a drag that ends
		// inside the row also selects it.
		if (motionevent.getAction() == MotionEvent.ACTION_UP
				&& GameUtil.intersects(left(), top(), width(),
						height(), (int) motionevent.getX(),
						(int) motionevent.getY(), 1, 1)) {
			screen.contentView = null;
			screen.selectedNotice = this;

			if (screen.enterButton != null) {
				screen.enterButton.setText("进入");
			}
			if (entry != null) {
				entry.read = true;
			}

		}

		return flag;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void close() {
	}

	final MailDialog screen;

	Message2 entry;
}
