package com.eldato.engine.graphics;

/** The part of a map that the screen shows: its top left in map pixels and its size. */
public class Viewport {

	int x;
	int y;
	int width;
	int height;

	public void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
