/*
 * Draws a fixed list of text lines inside LoginView's protocol scroll area, using LoginView's
 * shared protocol paint. Rows sit one font height plus `rowGap` apart. Only rows whose text box
 * overlaps the scroll area's rectangle are drawn.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

class OptionListPanel extends Widget
{

	public OptionListPanel(LoginView loginview, Context context, String as[])
	{
		super(context);
		rowGap = 2;
		loginView = loginview;
		items = as;
		if(as != null)
			setSize(loginview.protocolScroll.getWidth() - 10, (GameUtil.getFontHeight(loginview.protocolPaint) + rowGap) * as.length - rowGap);
	}

	@Override
	public void draw(javax.microedition.khronos.opengles.GL10 gl10)
	{
		loginView.protocolPaint.setFakeBoldText(false);
		// The paint is shared, so bold and size are reset here before measuring and drawing.
		loginView.protocolPaint.setTextSize(18F);
		int i = getY();
		int j = 0;
		while(items != null && j < items.length) 
		{
			// only rows overlapping the protocol view are drawn
			if(GameUtil.intersects(getX(), i, GameUtil.getTextWidth(loginView.protocolPaint, items[j]), GameUtil.getFontHeight(loginView.protocolPaint), loginView.protocolScroll.getX(), loginView.protocolScroll.getY(), loginView.protocolScroll.getWidth(), loginView.protocolScroll.getHeight()))
				Graphics.getInstance(gl10).drawString(gl10, items[j], getX(), i, 20, loginView.protocolPaint);
			// The y position moves on for rows that were skipped too, so every row keeps a fixed
			// offset from the panel's top.
			i += GameUtil.getFontHeight(loginView.protocolPaint) + rowGap;
			j++;
		}
	}

	@Override
	public void update()
	{
	}

	@Override
	public void close()
	{
	}

	int rowGap;
	String items[];
	final LoginView loginView;
}
