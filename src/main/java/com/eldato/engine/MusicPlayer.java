package com.eldato.engine;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Background music through a MediaPlayer: load a file, play it (looping or once), stop, close.
 * The switch setEnabled mutes every player; turning it off stops the ones playing.
 */
public class MusicPlayer {

	private static final String TAG = "MusicPlayer";

	private static boolean enabled = true;
	private static final Set<MusicPlayer> started = new HashSet<>();

	private MediaPlayer player;
	private boolean prepared;

	public static void setEnabled(boolean on) {
		enabled = on;
		if (!on) {
			for (MusicPlayer p : started) {
				p.stop();
			}
		}
	}

	/** Loads a music file from the storage folder or the assets; false when it is missing. */
	public boolean load(String path) {
		close();
		if (path == null) {
			return false;
		}
		String rel = path.startsWith("/") ? path.substring(1) : path;
		MediaPlayer mp = new MediaPlayer();
		try {
			File f = new File(GameUtil.getRootPath(), rel);
			if (f.isFile()) {
				mp.setDataSource(f.getAbsolutePath());
			} else if (GameUtil.getContext() != null) {
				AssetFileDescriptor fd = GameUtil.getContext().getAssets().openFd(rel);
				mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			} else {
				throw new java.io.FileNotFoundException(path);
			}
			mp.prepare();
			player = mp;
			prepared = true;
			return true;
		} catch (Exception e) {
			Log.w(TAG, "缺少音乐 " + path);
			mp.release();
			return false;
		}
	}

	public void play(boolean loop) {
		if (!enabled || player == null || !prepared) {
			return;
		}
		player.setLooping(loop);
		player.start();
		started.add(this);
	}

	public void stop() {
		if (player != null && player.isPlaying()) {
			player.pause();
			player.seekTo(0);
		}
	}

	public void close() {
		if (player != null) {
			player.release();
			player = null;
			prepared = false;
		}
		started.remove(this);
	}
}
