/*
 * Floats a battle unit's damage or heal number: the constructor centres a sign cell plus one cell
 * per digit on x1, update raises it 3 px per frame to 30 and, after 500 ms, fades it 25 per frame
 * until isFinished, and draw paints the sign then the digits.
 */
package com.eldato.XianMo_OL;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

/**
 * 战斗中单位头顶飘出的伤害/治疗数字：num.png 为 12 个等宽格（0-9，10 为 "+"，11 为 "-"），
 * 数字先上浮，500 毫秒后淡出。暴击、格挡图标经 reserveWidth 留出位置，放在数字左侧 imageX 处。
 */
class HitNumberEffect {
	final BattleUnit owner;
	private Image image;
	private long amount;
	private int centerX;
	private int y;
	private int cellWidth;
	private int width;
	/** 数字左边缘，即左侧图标的右边缘 */
	int imageX;
	private int rise;
	private byte alpha;
	private long startTime;
	private boolean finished;

	public HitNumberEffect(BattleUnit own, long amount1, int x1, int y1) {
		owner = own;
		image = CommonUtil.loadImage((Image)null, "/battle/num.png", 16, false);
		amount = amount1;
		centerX = x1;
		y = y1;
		cellWidth = image.getWidth() / 12;
		// 符号格加上每一位数字
		width = cellWidth * (1 + GameUtil.digitCount(Math.abs(amount)));
		imageX = centerX - width / 2;
		alpha = 100;
		startTime = System.currentTimeMillis();
	}

	/** 在数字左侧留出 w 像素，数字和图标整体仍以原位置居中 */
	public void reserveWidth(int w) {
		// E.g. width 48, centerX 100, w 20 gives imageX 86: icon 66–86, digits 86–134, still
		// centred on 100.
		imageX = centerX - (width + w) / 2 + w;
	}

	public void update() {
		long time = System.currentTimeMillis() - startTime;
		if (rise < 30) rise += 3;
		if (time >= 500) {
			// Alpha steps 100, 75, 50, 25, 0; finished is set only on the call after it reaches 0.
			if (alpha > 0) alpha -= 25;
			else finished = true;
		}
	}

	public void draw(GL10 g) {
		// Maps the 0–100 alpha to 0–255.
		int a = alpha * 255 / 100;
		int top = y - rise;
		// Cell 11 is the minus; zero and positive amounts draw the plus in cell 10.
		image.drawRegion(g, cellWidth * (amount < 0 ? 11 : 10), 0, cellWidth, image.getHeight(), 0, imageX, top, 20, a, 1.0, 1.0);
		Graphics.getInstance(g).drawNumber(g, (int) Math.abs(amount), imageX + cellWidth, top, image, cellWidth, image.getHeight(), 0, 0, 20, a);
	}

	public boolean isFinished() {
		return finished;
	}
}
