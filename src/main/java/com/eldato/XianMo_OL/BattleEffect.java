/*
 * Shows a "miss", "crit" or "counter" image that shrinks from double size to normal size in its
 * first 50 ms. After 500 ms it fades out, then reports itself finished.
 */
package com.eldato.XianMo_OL;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.engine.graphics.Image;

/**
 * 战斗画面中先缩小再淡出的图片效果（miss，crit，counter）
 */
class BattleEffect {
	final BattleUnit owner;
	Image image;
	int x;
	private int y;
	private long startTime;
	private float scale;
	private byte alpha;
	private int style;
	private boolean finished;	
	
	public BattleEffect(BattleUnit own, String path, int x1, int y1, int style1) {
		owner = own;
		image = CommonUtil.loadImage((Image)null, path, 16, false);
		x = x1;
		y = y1;
		startTime = System.currentTimeMillis();
		scale = 2.0f;
		alpha = 100;
		style = style1;
	}
	
	public void update() {
		long time = System.currentTimeMillis() - startTime;
		// The scale is (100 - min(elapsed, 50)) / 50. At 0 ms it is 2.0, at 25 ms it is 1.5, and
		// from 50 ms on it stays at 1.0.
		scale = (50 * 2.0f - (time > 50 ? 50 : time)) / 50;
		if (System.currentTimeMillis() - startTime >= 500) {
			// Each call after 500 ms lowers alpha by 25 (100, 75, 50, 25, 0). The call after alpha
			// reaches 0 sets finished.
			if (alpha > 0) alpha -= 25;
			else finished = true;
		}
	}
	
	public void draw(GL10 g) {
		image.drawRegion(g, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, style, alpha * 255 / 100, scale, scale);
	}
	
	public boolean isFinished() {
		return finished;
	}
}
