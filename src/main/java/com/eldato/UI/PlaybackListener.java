/*
 * Playback callbacks for a voice clip on its TipPanel: on start it pauses game sound and marks the
 * panel playing, each sample chunk replaces the stored samples, and on finish it detaches itself
 * and resets the play button.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.engine.PlaybackCallback;
import com.eldato.engine.graphics.ImageLoader;

class PlaybackListener implements PlaybackCallback {
	final PlaybackResponseHandler handler;

	PlaybackListener(PlaybackResponseHandler owner) {
		handler = owner;
	}

	@Override
	public void onFinished() {
		handler.panel.player.setCallback((PlaybackCallback) null);
		handler.panel.playing = false;

		handler.panel.playButton.setText("播放");
		handler.panel.playButton.setIcon(ImageLoader.load(
				"/ui/btnicon_play.png", 2));
		if (handler.panel.currentTrack == null) {
			handler.panel.playButton.setEnabled(false);
		}
		try {
			// Blocks the calling thread for one second, then resumes game sound only if the panel
			// is neither paused nor playing again.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!handler.panel.paused && !handler.panel.playing) {
			App.getInstance().resumeSound();
		}
	}

	@Override
	public void onSamples(short[] data) {
		handler.panel.samples = data;
	}

	@Override
	public void onStarted() {
		App.getInstance().pauseSound();
		handler.panel.playing = true;
		handler.panel.samples = null;
	}
}
