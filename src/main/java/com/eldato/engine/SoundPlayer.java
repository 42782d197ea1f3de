package com.eldato.engine;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

/**
 * Short sound effects through a SoundPool. load gives a sound id (0 when the file is missing),
 * play a stream id (0 when nothing plays). The switch setEnabled silences every player.
 */
public class SoundPlayer {

	private static final String TAG = "SoundPlayer";

	private static boolean enabled = true;

	private SoundPool pool;
	private final HashMap<Integer, Long> lastStart = new HashMap<Integer, Long>();

	/** A player that mixes at most maxStreams sounds at once. */
	public SoundPlayer(int maxStreams) {
		pool = new SoundPool.Builder().setMaxStreams(Math.max(1, maxStreams))
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
				.build();
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	/** Loads a sound from the storage folder or the assets. */
	public int load(String path) {
		if (pool == null || path == null) {
			return 0;
		}
		String rel = path.startsWith("/") ? path.substring(1) : path;
		try {
			File f = new File(GameUtil.getRootPath(), rel);
			if (f.isFile()) {
				return pool.load(f.getAbsolutePath(), 1);
			}
			if (GameUtil.getContext() != null) {
				AssetFileDescriptor fd = GameUtil.getContext().getAssets().openFd(rel);
				try {
					return pool.load(fd, 1);
				} finally {
					fd.close();
				}
			}
		} catch (Exception e) {
			// logged below
		}
		Log.w(TAG, "缺少声音 " + path);
		return 0;
	}

	/** The same as load: adds a sound to the list and gives its id. */
	public int add(String path) {
		return load(path);
	}

	/**
	 * Plays a sound times times, unless the same sound started less than minGapMillis ago (a
	 * sound played every frame then sounds once per gap). Gives the stream id, 0 when nothing plays.
	 */
	public int play(int soundId, int minGapMillis, int times) {
		if (!enabled || pool == null || soundId == 0 || times <= 0) {
			return 0;
		}
		long now = System.currentTimeMillis();
		Long last = lastStart.get(soundId);
		if (last != null && now - last < minGapMillis) {
			return 0;
		}
		lastStart.put(soundId, now);
		return pool.play(soundId, 1f, 1f, 1, times - 1, 1f);
	}

	public int play(int soundId, int times) {
		return play(soundId, 0, times);
	}

	public int playAt(int soundId, int minGapMillis, int times) {
		return play(soundId, minGapMillis, times);
	}

	public void stop(int streamId) {
		if (pool != null && streamId != 0) {
			pool.stop(streamId);
		}
	}

	/** Frees the pool; the player plays nothing afterwards. */
	public void close() {
		if (pool != null) {
			pool.release();
			pool = null;
		}
	}
}
