package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * One row of the activity menu. Its height includes itemGap unless minimized, so minimized rows
 * stack with no spacing.
 */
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
		// Action 0 is ACTION_DOWN and 1 is ACTION_UP. A release within 10 px of the press counts
		// as a tap. Larger moves are left unconsumed so the list can scroll.
		if (event.getAction() == 0) {
			touchStartY = y;
		} else {
			if ((event.getAction() == 1) && (Math.abs(y - touchStartY) < 10))
			{
				for (int i = 0; (owner.activityTabs != null) && (i < owner.activityTabs.length); i++)
				{
					int px = (int)event.getX(); int py = (int)event.getY();
					// Row i is tested at this view's position plus i full row heights (frame plus
					// gap), so the tapped row is chosen by position, not by this view's index.
					int x = getX(); int y2 = getY() + (owner.selectedFrame.getHeight() + owner.itemGap) * i;
					int w = owner.selectedFrame.getWidth(); int h = owner.selectedFrame.getHeight() + owner.itemGap;
					if (GameUtil.hitTest(px, py, 0, 0, x, y2, w, h))
					{
						owner.tipBounds = null;
						ExchangeActivityView.currentIndex = i;
						owner.descriptionText = null;
						int activityIndex = ExchangeActivityView.currentIndex;
						owner.dirty = true;
						// Tip, description and dirty are reset first so the rebuilt reward panel
						// for the new index does not show stale text.
						owner.buildRewardPanel(activityIndex);

						return true;
					}
				}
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
		// Android ARGB ints: -1 is opaque white and -256 is opaque yellow for the selected row.
		// The outline -16777216 is opaque black.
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
