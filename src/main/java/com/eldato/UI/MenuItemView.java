/*
 * One row of the activity menu, sized from the selected-frame image, drawn with that frame and
 * yellow text when it is the current activity, and turning a tap into a selection. Selecting
 * writes ExchangeActivityView.currentIndex and asks the owner to rebuild the reward panel for that
 * index, which is the index RewardListView rows then read.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

class MenuItemView extends Widget
{
	final ExchangeActivityView owner;
	private int index;
	private int touchStartY;

	public MenuItemView(ExchangeActivityView exchangeView, Context context, int index, boolean minimized)
	{
		super(context);
		this.owner = exchangeView;

		this.index = index;
		// Rows are spaced by itemGap, except a minimized row, which is exactly the frame height.
		int menuItemHeight = exchangeView.selectedFrame.getHeight() + exchangeView.itemGap;
		if (minimized)
			menuItemHeight = exchangeView.selectedFrame.getHeight();

		setSize(exchangeView.selectedFrame.getWidth(), menuItemHeight);
	}

	@Override
	public void close()
	{
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean consumed = false;
		
		int y = (int)event.getY();
		// A release within 10 px of the press counts
		// as a tap. Larger moves are left unconsumed so the list can scroll.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartY = y;
		} else {
			// the list hands the touch to the row under the finger: this row is chosen
			if ((event.getAction() == MotionEvent.ACTION_UP) && (Math.abs(y - touchStartY) < 10))
			{
				// Drops the tip bounds and description text of the previous activity and marks the
				// view dirty before the reward panel is rebuilt.
				owner.tipBounds = null;
				ExchangeActivityView.currentIndex = index;
				owner.descriptionText = null;
				int activityIndex = ExchangeActivityView.currentIndex;
				owner.dirty = true;
				owner.buildRewardPanel(activityIndex);

				return true;
			}
		}
	
		return consumed;
	}

	@Override
	public void release()
	{
	}

	@Override
	public void draw(GL10 gl)
	{
		// As ARGB ints, -1 is white and -256 is yellow; -16777216 below is the black second
		// colour.
		int textColor = -1;
		if (ExchangeActivityView.currentIndex == index)
		{
			owner.selectedFrame.draw(gl, getX(), getY(), 20);
			textColor = -256;
		}

		Graphics g = Graphics.getInstance(gl);
		String str = ExchangeActivityView.activities[index].name;
		int x = getX() + 20;
		int y = getY();
		g.drawText(gl, str, x, y + owner.selectedFrame.getHeight() / 2, textColor, -16777216, 1, 6, owner.textPaint);
	}
}
