package com.eldato.engine;

/** Told by a voice clip player when the clip starts, as its samples play, and when it ends. */
public interface AudioListener {

	void onStarted();

	void onData(short[] pcm);

	void onFinished();
}
