/*
 * Draws one achievement as a card in the window's achievement list. It takes the card image and
 * text paint from the ActivityRewardWindow it belongs to, so every row of that window looks the
 * same.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * One achievement of the selected tab: its name, what it asks for and the value it counts to.
 */
class AchievementItemView extends Widget {
	final ActivityRewardWindow window;
	final String name;
	final String description;
	final byte id;
	final int value;

	AchievementItemView(ActivityRewardWindow window, Context context, String name, String description, byte id, int value) {
		super(context);
		this.window = window;
		this.name = name;
		this.description = description;
		this.id = id;
		this.value = value;
		// The row takes the card image's size so the drawn card fills it. Without that image the
		// row is 260 by 60.
		setSize(window.cardBg != null ? window.cardBg.getWidth() : 260, window.cardBg != null ? window.cardBg.getHeight() : 60);
	}

	@Override
	public void draw(GL10 gl) {
		if (window.cardBg != null) {
			window.cardBg.draw(gl, getX(), getY(), 20);
		}
		Graphics g = Graphics.get(gl);
		// The name sits at a third of the row's height and the description at two thirds. A null
		// name or description draws as empty text.
		g.drawString(gl, name != null ? name : "", getX() + 10, getY() + getHeight() / 3, 6, window.paint);
		g.drawString(gl, (description != null ? description : "") + " " + value, getX() + 10, getY() + getHeight() * 2 / 3, 6, window.paint);
	}
}
