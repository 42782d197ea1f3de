/*
 * Each row reads its reward and state from FunctionOpener on every draw and touch, so rows follow
 * server updates without refresh. A claim goes through the owning window, which blocks taps while
 * its request is pending.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.FunctionOpener;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

/**
 * The daily goals as one column, an entry of ENTRY_HEIGHT each: the icon, the goal's rewards and
 * its state (0 not reached, 1 to be claimed, 2 claimed); a tap on a goal to be claimed claims it.
 */
class ProgressBarView extends Widget {
	static final int ENTRY_HEIGHT = 50;
	final ActivityRewardWindow window;
	final byte[] ids;
	final Image icon;
	final Paint paint;

	ProgressBarView(ActivityRewardWindow window, Context context, byte[] ids, Image icon, Paint paint) {
		super(context);
		this.window = window;
		this.ids = ids;
		this.icon = icon;
		this.paint = paint;
		// Keeps at least one row of height: 4 ids give 200 px, none still gives 50.
		setSize(220, Math.max(1, ids != null ? ids.length : 0) * ENTRY_HEIGHT);
	}

	@Override
	public void draw(GL10 gl) {
		Graphics g = Graphics.get(gl);
		for (int i = 0; ids != null && i < ids.length; i++) {
			// Row i's vertical middle, e.g. row 2 sits at top + 125.
			int y = getY() + i * ENTRY_HEIGHT + ENTRY_HEIGHT / 2;
			if (icon != null) {
				icon.draw(gl, getX(), y, 6);
			}
			int[][] items = FunctionOpener.getProgressItems(ids[i]);
			// Only the first reward of a goal is shown.
			String text = items != null && items.length > 0 ? ChallengeCardView.rewardText(items[0]) : "";
			int status = FunctionOpener.getProgressStatus(ids[i]);
			g.drawString(gl, text + (status == 2 ? " 已领取" : status == 1 ? " 领取" : ""), getX() + 50, y, 6, paint);
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		if (!contains((int) event.getX(), (int) event.getY())) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && !window.requestPending && ids != null) {
			// Row from the release point: 130 px below the top is row 2; only a goal in state 1 is
			// claimed, and every touch inside the view is consumed.
			int i = ((int) event.getY() - getY()) / ENTRY_HEIGHT;
			if (i >= 0 && i < ids.length && FunctionOpener.getProgressStatus(ids[i]) == 1) {
				window.requestActivityReward(ids[i]);
			}
		}
		return true;
	}
}
