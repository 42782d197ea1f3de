package com.eldato.engine;

/** The engine's debug switches, toggled from the debug menu. */
public final class Config {

	/** Debug output and drawing on. */
	public static boolean debug = false;

	/** Draws the boxes that sprites are hit-tested by. */
	public static boolean showCollisionBoxes = false;

	private Config() {
	}
}
