package com.eldato.UI;

/**
 * The parsed configuration tables kept while the game runs. Nothing in the game opens one, so
 * getInstance gives null; close forgets the one open.

 */
public class ConfigCache {
	private static ConfigCache instance;

	public static ConfigCache getInstance() {
		return instance;
	}

	public void close() {
		if (instance == this) {
			instance = null;
		}
	}
}
