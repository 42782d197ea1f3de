package com.eldato.XianMo_OL;

import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The talk box of a city event (CityScene.parseChatScript): one line of the script at a time at
 * the bottom of the screen, wrapped to width. A tap shows the next line; after the last the box
 * closes.
 */
public class MenuView {
	static final String logTag = MenuView.class.getSimpleName() + " ";
	private static final int LINE_HEIGHT = 26;

	public int width;
	public String[] lines;
	/** The line shown. */
	public int index;
	/** Whether the box takes touches, and whether it draws. */
	public boolean visible;
	public boolean showing;
	private final Paint paint = GameUtil.createPaint(Paint.Style.FILL, 20.0F);

	/** Starts again at the first line. */
	public void reset() {
		index = 0;
		showing = lines != null && lines.length > 0;
	}

	/** A tap (its release) shows the next line, or closes the box after the last. */
	public boolean onTouch(MotionEvent event) {
		if (!visible) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			index++;
			if (lines == null || index >= lines.length) {
				visible = false;
				showing = false;
			}
			DebugLog.verboseCall(logTag, "onTouch", "index=" + index + ",showing=" + showing);
		}
		return true;
	}

	public void draw(GL10 gl) {
		if (!showing || lines == null || index < 0 || index >= lines.length) {
			return;
		}
		Graphics g = Graphics.get(gl);
		String[] rows = GameUtil.splitLines(paint, lines[index], width);
		int count = rows == null ? 0 : rows.length;
		int h = count * LINE_HEIGHT + 20;
		int x = (Graphics.getWidth() - width) / 2;
		int y = Graphics.getHeight() - h - 10;
		g.fillRect(gl, x, y, width, h, 0xc0000000);
		for (int i = 0; i < count; i++) {
			g.drawString(gl, rows[i], x + 10, y + 10 + i * LINE_HEIGHT, 0xffffffff, 0xff000000, 1, 20, paint);
		}
	}
}
