package com.eldato.engine;

/** Told by the voice clip player when a clip starts, as its samples play, and when it ends. */
public interface PlaybackCallback {

	void onStarted();

	void onSamples(short[] data);

	void onFinished();
}
