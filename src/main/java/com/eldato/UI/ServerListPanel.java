/*
 * Lays out and draws LoginView's server slots, choosing among three layouts. Two large slots go
 * side by side. One large slot has the small slots at its right, the first at the top and the
 * second aligned to its bottom. With no large slots, the small slots go in a row. The gap is 10 px
 * throughout. Positions are set again on every draw, and touches go to large slots first, then
 * small ones.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

class ServerListPanel extends Widget
{

	public ServerListPanel(LoginView loginview, Context context, ServerSlotLarge aserverslotlarge[], ServerSlotSmall aserverslotsmall[])
	{
		super(context);
		loginView = loginview;
		topRow = aserverslotlarge;
		bottomRow = aserverslotsmall;
		// The panel spans two slot widths plus the gap, and is one slot high, taken from the large
		// slots when there are any.
		if(aserverslotlarge != null && aserverslotlarge.length >= 1)
			setSize(aserverslotlarge[0].getWidth() * 2 + 10, aserverslotlarge[0].getHeight());
		else
		if(aserverslotsmall != null && aserverslotsmall.length >= 1)
			setSize(aserverslotsmall[0].getWidth() * 2 + 10, aserverslotsmall[0].getHeight());
	}

	@Override
	public void draw(javax.microedition.khronos.opengles.GL10 gl10)
	{
		int i = getX();
		int j = getY();
		int k = getWidth();
		int l = getHeight();
		if(topRow != null)
			if(topRow.length == 2)
			{
				for(int i1 = 0; i1 < topRow.length; i1++)
				{
					// With a slot width of 200, the slots land at x and x + 210.
					int l1 = i + i1 * (topRow[0].getWidth() + 10);
					topRow[i1].setPosition(l1, j);
					topRow[i1].draw(gl10);
				}

			} else
			if(topRow.length == 1)
			{
				topRow[0].setPosition(i, j);
				topRow[0].draw(gl10);
				if(bottomRow != null)
				{
					for(int j1 = 0; j1 < bottomRow.length; j1++)
					{
						int i2 = i + topRow[0].getWidth() + 10;
						int j2 = j;
						// second small slot is aligned to the bottom of the large one
						if(j1 == 1)
							j2 = (j + topRow[0].getHeight()) - bottomRow[j1].getHeight();
						bottomRow[j1].setPosition(i2, j2);
						bottomRow[j1].draw(gl10);
					}

				}
			}
		// Small slots are laid out on their own only when there is no large array at all. A large
		// array of any length other than 1 or 2 draws nothing.
		if(topRow == null && bottomRow != null)
		{
			for(int k1 = 0; k1 < bottomRow.length; k1++)
			{
				int j1 = i + k1 * (bottomRow[0].getWidth() + 10);
				bottomRow[k1].setPosition(j1, j);
				bottomRow[k1].draw(gl10);
			}

		}
	}

	@Override
	public boolean onTouch(MotionEvent motionevent)
	{
		// Stays false, so the method returns false unless some slot's button consumed the touch.
		boolean flag = false;
		if(topRow != null)
		{
			for(int i = 0; i < topRow.length; i++)
				if(topRow[i] != null && topRow[i].onTouch(motionevent))
					return true;

		}
		if(bottomRow != null)
		{
			for(int j = 0; j < bottomRow.length; j++)
				if(bottomRow[j] != null && bottomRow[j].onTouch(motionevent))
					return true;

		}
		return flag;
	}

	@Override
	public void update()
	{
	}

	@Override
	public void close()
	{
	}

	private ServerSlotSmall bottomRow[];
	private ServerSlotLarge topRow[];
	final LoginView loginView;
}
