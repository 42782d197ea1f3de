/*
 * One row of the reward panel, indexed into the current activity's parallel arrays. It draws the
 * item frame, an optional price or description, each reward icon with its formatted amount, and at
 * the right edge an expired label, a claimed label or the claim button, whose images show whether
 * progress allows claiming. Touches are forwarded to the claim button unless the entry is
 * publish-gated and either its cooldown timer is gone or it is the TYPE_SPECIAL activity.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

class RewardListView extends Widget
{
	final ExchangeActivityView owner;
	private Button2 claimButton;
	private int index;

	public RewardListView(ExchangeActivityView exchangeView, Context context, int index, boolean minimized)
	{
		super(context);
		this.owner = exchangeView;

		this.index = index;
		this.claimButton = new Button2(getContext());
		this.claimButton.setImage(exchangeView.btnNormal);
		this.claimButton.setPressedImage(exchangeView.btnPressed);
		this.claimButton.setText("领取");
		this.claimButton.setClickListener(new ClaimClickListener(this, exchangeView, index));

		int entryHeight = exchangeView.itemFrame.getHeight() + exchangeView.itemGap;
		if (minimized) {
			entryHeight = exchangeView.itemFrame.getHeight();
		}
		setSize(exchangeView.itemFrame.getWidth(), entryHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Rows ignore touches when publishTime > 0 and either the cooldown timer is null or the id
		// is TYPE_SPECIAL; every other case reaches the button.
		if ((ExchangeActivityView.activities[ExchangeActivityView.currentIndex].cooldownTimer == null) || 
				(ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId == owner.TYPE_SPECIAL)) {
			if ((ExchangeActivityView.activities[ExchangeActivityView.currentIndex].publishTime > 0L)) {
				return false;
			}
		}
		if (this.claimButton != null) {
			return this.claimButton.onTouch(event);
		}

		return false;
	}

	@Override
	public void close() {
	}

	@Override
	public void release() {
	}

	@Override
	public void draw(GL10 gl) {
		if (ExchangeActivityView.activities == null) {
			return;
		}
		// The row always shows the currently selected activity, so changing currentIndex changes
		// what it draws.
		ActivityEntry entry = ExchangeActivityView.activities[ExchangeActivityView.currentIndex];
		if (entry == null) {
			return;
		}
		if (entry.counts == null) {
			return;
		}
		int atype = entry.activityId;
		int acount = entry.counts[this.index];
		owner.itemFrame.draw(gl, getX(), getY(), 20);
		int x = getX() + 10; int y = getY() + owner.itemFrame.getHeight() / 2;
		int[][] rws = entry.rewards[this.index];

		int iconGap = 9;
		int coinGap = 16;
		// Three or more rewards, or none, use tighter gaps: 7 and 13 instead of 9 and 16.
		if ((rws == null) || (rws.length > 2)) {
			iconGap = 7;
			coinGap = 13;
		}
		// STATE_A rows show rewards only; otherwise a count of 15 on activity id 3 shows the coin
		// icon with the cost followed by 元, and any other row shows its description and moves x by
		// maxTextWidth + 8.
		if (atype != owner.STATE_A) {
			if ((acount == 15) && (atype == 3)) {
				owner.coinIcon.draw(gl, x, y, 6);

				Graphics.getInstance(gl).drawText(gl, entry.costs[this.index] + "元", x + owner.coinIcon.getWidth() / 2, y, -256, -16777216, 1, 17, owner.textPaint);
				x += owner.coinIcon.getWidth() + coinGap + 10;
			} else {
				Graphics.getInstance(gl).drawText(gl, entry.descriptions[this.index], x, y, -256, -16777216, 1, 6, owner.textPaint);

				x += owner.maxTextWidth + 8;
			}

		}

		for (int i = 0; (rws != null) && (i < rws.length); i++) {
			// Reward kinds are 1-based indexes into menuIcons; a missing icon draws only the
			// amount and does not advance x for it.
			if (owner.menuIcons[(rws[i][0] - 1)] != null) {
				owner.menuIcons[(rws[i][0] - 1)].draw(gl, x, y, 6);

				x += owner.menuIcons[(rws[i][0] - 1)].getWidth() + iconGap;
			}
			owner.textPaint.setColor(-1);

			Graphics.getInstance(gl).drawText(gl, ExchangeActivityView.formatCoinCount((long) rws[i][1]), x, y, 6, owner.textPaint);

			x += GameUtil.measureText(owner.textPaint, ExchangeActivityView.formatCoinCount((long) rws[i][1])) + coinGap;

			// The status area is drawn inside the reward loop, so it is redrawn at the same place
			// for each reward and not at all when rws is null or empty.
			int buttonRight = getX() + owner.itemFrame.getWidth() - 10;
			// Expired wins over claimed; -65536 is red in ARGB. An unclaimed row uses the normal
			// images when progress >= 1 and the tiled ones otherwise, matching
			// ClaimClickListener's check.
			if ((entry.cooldownTimer == null) && (entry.publishTime > 0L)) {
				owner.textPaint.setColor(-65536);
				Graphics.getInstance(gl).drawText(gl, "已过期", buttonRight - this.claimButton.getWidth() / 2, y, 3, owner.textPaint);
			} else if (entry.claimed[this.index]) {
				owner.textPaint.setColor(-65536);
				Graphics.getInstance(gl).drawText(gl, "已领取", buttonRight - this.claimButton.getWidth() / 2, y, 3, owner.textPaint);
			} else {
				if (entry.progress[this.index] >= 1) {
					this.claimButton.setImage(owner.btnNormal);
					this.claimButton.setPressedImage(owner.btnPressed);
				} else {
					this.claimButton.setImage(owner.btnNormalTiled);
					this.claimButton.setPressedImage(owner.btnPressedTiled);
				}
				this.claimButton.setPosition(buttonRight - this.claimButton.getWidth(), y - this.claimButton.getHeight() / 2);
				this.claimButton.draw(gl);
			}
		}
	}
}
