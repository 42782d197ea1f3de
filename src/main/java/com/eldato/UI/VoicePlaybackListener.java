/*
 * Connects voice playback to the owning chat panel: while a clip plays, game sound is paused,
 * voiceBusy is set and the latest PCM buffer is kept in voiceData. When playback finishes, it
 * detaches itself, restores the play button and waits a second before resuming sound, unless
 * keepPlaying is set.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.engine.AudioListener;
import com.eldato.engine.graphics.ImageLoader;

class VoicePlaybackListener implements AudioListener {
	final ChatListView outer;

    VoicePlaybackListener(ChatListView outer){
    	this.outer = outer;
    }
	
    @Override
    public void onStarted() {
		App.getInstance().pauseSound(); 
		outer.owner.voiceBusy = true;
		outer.owner.voiceData = null;
	}

	@Override
	public void onData(short[] pcm) {
		outer.owner.voiceData = pcm;
	}

	@Override
	public void onFinished() {
		// 播放完毕
		outer.owner.voiceChannel.setListener(null);
		outer.owner.voiceBusy = false;
		
		outer.owner.voiceButton.setText("播放");
		outer.owner.voiceButton
				.setIcon(ImageLoader.load("/ui/btnicon_play.png", 2));
	
		// The button stays enabled only while owner.playingVoice is non-null.
		if (outer.owner.playingVoice == null) {
			outer.owner.voiceButton.setEnabled(false);
		}
		
		// This sleep blocks whichever thread calls onFinished for one second before sound is
		// resumed.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if (!outer.owner.keepPlaying) {
			if (!outer.owner.voiceBusy) {
				App.getInstance()
						.resumeSound();
			}
		}
	}
}
