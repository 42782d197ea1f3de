/*
 * Draws one arena ranking row: the screen's row background, then the rank, name, level and power
 * text at fixed offsets from the row's left edge.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * One row of the arena's ranking list: rank, name, level, realm and power of a role, on the
 * screen's row background.
 */
class RankTabEntry extends Widget {
	final ArenaScreen screen;
	final String name;
	final int realm;
	final int rank;
	final int level;
	final int power;
	final int extra;
	final int roleId;

	RankTabEntry(ArenaScreen screen, Context context, String name, int realm, int rank, int level, int power, int extra, int roleId) {
		super(context);
		this.screen = screen;
		this.name = name;
		this.realm = realm;
		this.rank = rank;
		this.level = level;
		this.power = power;
		this.extra = extra;
		this.roleId = roleId;
		// The row takes the background image's size only when that image is loaded; otherwise its
		// size stays as Widget left it.
		if (screen.rankItemBg != null) {
			setSize(screen.rankItemBg.getWidth(), screen.rankItemBg.getHeight());
		}
	}

	@Override
	public void draw(GL10 gl) {
		if (screen.rankItemBg != null) {
			screen.rankItemBg.draw(gl, getX(), getY(), 20);
		}
		// The text's y is the row's middle: a row 30 high at y 100 draws at 115.
		int y = getY() + getHeight() / 2;
		Graphics g = Graphics.get(gl);
		// Rank 3 shows as 第3名 and level 12 as 12级.
		g.drawString(gl, "第" + rank + "名", getX() + 10, y, 6, screen.paint);
		g.drawString(gl, name, getX() + 90, y, 6, screen.paint);
		g.drawString(gl, level + "级", getX() + 200, y, 6, screen.paint);
		g.drawString(gl, String.valueOf(power), getX() + 260, y, 6, screen.paint);
	}
}
