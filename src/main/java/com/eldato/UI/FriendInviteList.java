/*
 * Lists the invitable friends in a centered box, 36 px per row. On release, a touch in a row sends
 * that friend's invitation; any release then closes the list.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;
import com.eldato.XianMo_OL.FriendManager;

import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The friends who may be invited to the team, one row each over the tournament page; tapping a
 * friend sends the invitation, tapping outside the list closes it.
 */
class FriendInviteList extends Widget {
	static final int ROW_HEIGHT = 36;
	final TournamentPage page;
	final FriendManager[] friends;

	FriendInviteList(TournamentPage page, Context context, FriendManager[] friends) {
		super(context);
		this.page = page;
		this.friends = friends;
		int rows = friends != null ? friends.length : 0;
		// Keeps at least one row's height, so an empty or null list still shows a 240×36 box.
		setSize(240, Math.max(1, rows) * ROW_HEIGHT);
		setPosition((Graphics.getScreenWidth() - getWidth()) / 2, (Graphics.getScreenHeight() - getHeight()) / 2);
	}

	@Override
	public void draw(GL10 gl) {
		Graphics g = Graphics.get(gl);
		g.fillRect(gl, getX(), getY(), getWidth(), getHeight(), 0xE0202838);
		for (int i = 0; friends != null && i < friends.length; i++) {
			g.drawString(gl, friends[i].getName(), getX() + 10, getY() + i * ROW_HEIGHT + ROW_HEIGHT / 2, 6, page.owner.textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches other than a release are taken and ignored, so nothing under the list reacts.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (contains(x, y) && friends != null) {
			// The row comes from the offset below the top: a release 50 px down gives row 1, the
			// second friend.
			int row = (y - getY()) / ROW_HEIGHT;
			if (row >= 0 && row < friends.length) {
				NpcTaskMenu.sendInvite(page.owner, friends[row].getId());
			}
		}
		// Clearing the page's reference closes the list after any release, whether or not a friend
		// was hit.
		page.inviteList = null;
		return true;
	}
}
