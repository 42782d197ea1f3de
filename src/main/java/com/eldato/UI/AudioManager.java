package com.eldato.UI;

import com.eldato.XianMo_OL.Battle;

/**
 * The game's loaded sound effects (the battle's sound list, loaded by Battle.init). close frees
 * them when the game lets its resources go; the list then plays nothing.
 */
public class AudioManager {
	private static final AudioManager instance = new AudioManager();

	public static AudioManager getInstance() {
		return instance;
	}

	public void close() {
		if (Battle.sound != null) {
			Battle.sound.close();
		}
	}
}
