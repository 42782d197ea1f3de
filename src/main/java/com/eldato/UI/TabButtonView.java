/*
 * Draws one achievement tab and switches the shared selection: ActivityRewardWindow's currTabIdx
 * decides which tab is drawn bracketed, and a release on another tab sets currTabIdx and tabsDirty
 * for the window to act on.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * A tab of the achievement page: its title, for one achievement level. A tap shows that tab's
 * achievements (rebuilt on the window's next draw).
 */
class TabButtonView extends Widget {
	final ActivityRewardWindow window;
	final String title;
	final int level;

	TabButtonView(ActivityRewardWindow window, Context context, String title, int level) {
		super(context);
		this.window = window;
		this.title = title;
		this.level = level;
		// Without a tab image the size falls back to 120 by 40, so contains() still has an area to
		// test.
		setSize(window.tabBg != null ? window.tabBg.getWidth() : 120, window.tabBg != null ? window.tabBg.getHeight() : 40);
	}

	@Override
	public void draw(GL10 gl) {
		if (window.tabBg != null) {
			window.tabBg.draw(gl, getX(), getY(), 20);
		}
		String text = window.currTabIdx == level ? "[" + title + "]" : title;
		Graphics.get(gl).drawString(gl, text != null ? text : "", getX() + getWidth() / 2, getY() + getHeight() / 2, 3, window.paint);
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		if (!contains((int) event.getX(), (int) event.getY())) {
			return false;
		}
		// Only a release on an unselected tab marks the window dirty; tapping the current tab
		// again changes nothing.
		if (event.getAction() == MotionEvent.ACTION_UP && window.currTabIdx != level) {
			window.currTabIdx = level;
			window.tabsDirty = true;
		}
		// Down and move events inside are also taken, so the gesture stays with this tab.
		return true;
	}
}
