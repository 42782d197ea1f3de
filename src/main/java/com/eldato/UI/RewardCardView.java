package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.FunctionOpener;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * A card of the activity reward list with two goals (an id of -1 leaves the second empty), each
 * shown as progress against its need ({id, need, progress} from FunctionOpener); a tap on a goal
 * that is reached claims its reward.
 */
class RewardCardView extends Widget {
	final ActivityRewardWindow window;
	final byte[] ids;

	RewardCardView(ActivityRewardWindow window, Context context, byte id1, byte id2) {
		super(context);
		this.window = window;
		this.ids = new byte[] {id1, id2};
		int w = window.rewardCardBg02 != null ? window.rewardCardBg02.getWidth() : 160;
		int h = window.rewardCardBg02 != null ? window.rewardCardBg02.getHeight() : 120;
		setSize(w, h * 2);
	}

	@Override
	public void draw(GL10 gl) {
		Graphics g = Graphics.get(gl);
		int half = getHeight() / 2;
		for (int i = 0; i < 2; i++) {
			if (ids[i] < 0) {
				continue;
			}
			int y = getY() + i * half;
			if (window.rewardCardBg02 != null) {
				window.rewardCardBg02.draw(gl, getX(), y, 20);
			}
			int[] range = FunctionOpener.getRewardRange(ids[i]);
			if (range != null) {
				g.drawString(gl, Math.min(range[2], range[1]) + "/" + range[1], getX() + getWidth() / 2, y + half / 2, 3, window.paint);
			}
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		if (!contains((int) event.getX(), (int) event.getY())) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && !window.requestPending) {
			int i = ((int) event.getY() - getY()) / Math.max(1, getHeight() / 2);
			if (i >= 0 && i < 2 && ids[i] >= 0) {
				int[] range = FunctionOpener.getRewardRange(ids[i]);
				if (range != null && range[2] >= range[1]) {
					window.requestActivityReward(ids[i]);
				}
			}
		}
		return true;
	}
}
