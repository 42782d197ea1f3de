package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Message2;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

/**
 * List row for a mail entry. The row held in screen.selectedMail draws bgImage4; every other row
 * draws bgImage3.
 */
class LockButtonView extends Widget {

	public LockButtonView(MailDialog maildialog, Context context,
			Message2 entry) {
		super(context);
		screen = maildialog;
		this.entry = entry;
		resize(screen.bgImage3.getWidth(),
				screen.bgImage3.getHeight());
	}

	@Override
	public void draw(GL10 gl) {

		int x = left();
		int y = top();
		int w = width();
		int h = height();

		if (screen.selectedMail != this) {
			screen.bgImage3.draw(gl, x, y, 20);
		} else {
			screen.bgImage4.draw(gl, x, y, 20);
		}

		int iconX = x + 7;

		if (entry != null) {
			// Icon priority: unread comes before locked, so a locked mail shows the unread icon
			// until it has been opened.
			if (!entry.read) {
				screen.senderIcon.draw(gl, iconX, h / 2 + y,
						6);
			} else if (entry.locked) {
				screen.flaggedIcon.draw(gl, iconX, h / 2 + y,
						6);
			} else {
				screen.readIcon.draw(gl, iconX, h / 2 + y,
						6);
			}

			// text
			screen.textPaint
					.setTextSize(15);
			screen.textPaint.setColor(-1);
			Graphics.get(gl).drawString(gl, entry.title,
					iconX + screen.senderIcon.getWidth() + 7,
					y + h / 2, 6,
					screen.textPaint);

			// time
			CommonUtil
					.drawGlText(gl,
							""
									+ CommonUtil.formatRelativeTime(GameData.getServerTime()
											- entry.time), x + w - 10, y + h
									/ 2, 10, screen.textPaint);
		}
	}

	@Override
	public boolean onTouch(MotionEvent motionevent) {
		boolean flag = false;
		// The row is selected on release inside it. The
		// touch point is tested as a 1x1 rectangle.
		if (motionevent.getAction() == MotionEvent.ACTION_UP
				&& GameUtil.intersects(left(), top(), width(),
						height(), (int) motionevent.getX(),
						(int) motionevent.getY(), 1, 1)) {
			screen.contentView = null;
			screen.selectedMail = this;
			if (screen.enterButton != null) {
				// The shared button label follows the selected entry's locked state.
				if (screen.selectedMail.entry.locked) {
					screen.enterButton.setText("解锁");
				} else {
					screen.enterButton.setText("锁定");
				}
			}
			// The file is saved only when an entry changes from unread to read, not on every tap.
			if (entry != null && !entry.read) {
				entry.read = true;
				MailDialog.saveMailToFile();
			}
		}

		// Returns false even when the row was selected.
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
