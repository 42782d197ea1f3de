/*
 * Widget that draws a column of label lines, each coloured by the reward type of the matching
 * entry in values. The constructor sets the owner's shared textPaint to size 18 and sizes the
 * widget to tipsView's width and one line pitch per label, and draw steps down by the same pitch.
 * values must be at least as long as labels.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

class TextListPanel extends Widget
{
	String[] labels;
	int[] values;
	int lineSpacing = 6;
	final FactionTurnPanel owner;

	public TextListPanel(FactionTurnPanel owner, Context context, String[] labels,
			int[] values)
	{
		super(context);
		this.labels = null;
		this.values = null;
		this.owner = owner;
		// The size is set on the owner's shared paint object, so other text drawn with it
		// afterwards uses size 18 too.
		owner.textPaint.setTextSize(18.0F);
		this.labels = labels;
		this.values = values;

		// The height covers labels.length lines. For example, 4 labels with 20-pixel text give
		// (6 + 20) * 4 = 104.
		setSize(owner.tipsView.getWidth(),
				(this.lineSpacing + GameUtil.textHeight(owner.textPaint)) * labels.length);
	}

	@Override
	public void close()
	{
	}

	@Override
	public void release()
	{
	}

	@Override
	public void draw(GL10 gl)
	{
		int curY = getY();

		for (int i = 0; i < labels.length; ++i)
		{
			// getRewardType maps each value to the type that getBlueColor turns into the line's
			// colour.
			byte colorType = owner.getRewardType(values[i]);
			owner.textPaint.setColor((int) owner.getBlueColor(colorType));

			Graphics.forGl(gl).drawText(gl, labels[i], getX(), curY, 20, owner.textPaint);

			curY += GameUtil.textHeight(owner.textPaint) + this.lineSpacing;
		}
	}
}
