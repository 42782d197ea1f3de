package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.FunctionOpener;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * One page of the challenge rewards: up to three boxes side by side (an id of -1 leaves a box
 * empty), each with its rewards ({type, amount} rows) and its state from FunctionOpener: 0 not
 * reached, 1 to be claimed (a tap claims it), 2 claimed.
 */
class ChallengeCardView extends Widget {
	final ActivityRewardWindow window;
	final byte[] ids;
	final int[][][] details;

	ChallengeCardView(ActivityRewardWindow window, Context context, byte id1, byte id2, byte id3, int[][] details1, int[][] details2, int[][] details3) {
		super(context);
		this.window = window;
		this.ids = new byte[] {id1, id2, id3};
		this.details = new int[][][] {details1, details2, details3};
		setSize(boxWidth() * 3, window.rewardBoxBg != null ? window.rewardBoxBg.getHeight() : 200);
	}

	private static final String[] REWARD_NAMES = {"", "铜钱", "经验", "金锭", "悟性", "体力", "声望"};

	/**
	 * The text of a reward row {type, amount}: types 1 to 6 are copper, experience, gold, insight,
	 * strength and reputation (as ActivityRewardWindow.grantRewards credits them).
	 */
	static String rewardText(int[] row) {
		if (row == null || row.length < 2) {
			return "";
		}
		String name = row[0] > 0 && row[0] < REWARD_NAMES.length ? REWARD_NAMES[row[0]] : "奖励";
		return name + "x" + row[1];
	}

	private int boxWidth() {
		return window.rewardBoxBg != null ? window.rewardBoxBg.getWidth() : 180;
	}

	@Override
	public void draw(GL10 gl) {
		Graphics g = Graphics.get(gl);
		for (int i = 0; i < 3; i++) {
			if (ids[i] < 0) {
				continue;
			}
			int x = getX() + i * boxWidth();
			if (window.rewardBoxBg != null) {
				window.rewardBoxBg.draw(gl, x, getY(), 20);
			}
			int status = FunctionOpener.getChallengeStatus(ids[i]);
			int y = getY() + 30;
			g.drawString(gl, "挑战" + ids[i], x + boxWidth() / 2, y, 3, window.paint);
			for (int j = 0; details[i] != null && j < details[i].length; j++) {
				y += 24;
				g.drawString(gl, rewardText(details[i][j]), x + boxWidth() / 2, y, 3, window.paint);
			}
			g.drawString(gl, status == 2 ? "已领取" : status == 1 ? "领取" : "未完成", x + boxWidth() / 2,
					getY() + getHeight() - 24, 3, window.paint);
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		if (!contains((int) event.getX(), (int) event.getY())) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && !window.requestPending) {
			int i = ((int) event.getX() - getX()) / boxWidth();
			if (i >= 0 && i < 3 && ids[i] >= 0 && FunctionOpener.getChallengeStatus(ids[i]) == 1) {
				window.requestChallengeReward(ids[i]);
			}
		}
		return true;
	}
}
