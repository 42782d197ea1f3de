package com.eldato.UI;

import com.eldato.engine.graphics.Graphics;

/** The pictures of drawn texts that the renderer keeps between frames; close frees them. */
public class FontCache {
	private static final FontCache instance = new FontCache();

	public static FontCache getInstance() {
		return instance;
	}

	public void close() {
		Graphics.get(null).clearTextCache();
	}
}
