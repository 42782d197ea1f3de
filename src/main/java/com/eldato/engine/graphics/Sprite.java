package com.eldato.engine.graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * Something placed on a map that a LayerManager orders and draws: at (x, y), its foot point in
 * map pixels, showing an animation or a picture anchored there. Game objects (roles, pets, NPCs)
 * extend it and draw themselves.
 */
public class Sprite {

	public int x;
	public int y;
	/** What kind of object it is, as the game numbers them. */
	public int kind;
	public boolean visible = true;
	/** What it shows (either may be null). */
	public Animation2 animation;
	public Image image;
	/** The id of the map goods (item) it stands for, 0 for none: the scene removes it by this id. */
	public int goodsId;

	public Sprite() {
	}

	public void setAnimation(Animation2 animation) {
		this.animation = animation;
	}

	/** Plays an action of its animation. */
	public void setAction(int action) {
		if (animation != null) {
			animation.setAction(action);
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** The order on the map: lower first (behind). */
	public int getSortY() {
		return y;
	}

	/** Draws at (x, y) in map pixels (the LayerManager has moved the origin to its viewport). */
	public void draw(GL10 gl) {
		if (!visible) {
			return;
		}
		if (animation != null) {
			animation.setPosition(x, y);
			animation.draw(gl);
			animation.nextFrame(true);
		} else if (image != null) {
			image.draw(gl, x, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
