/*
 * Handles the voice download reply, acting only on netCode 2. Result 0 decodes the bytes, caches
 * them under info, plays them through a PlaybackListener and turns the button into a stop button;
 * any other result shows info as a warning and ends the request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.engine.AudioCodec;
import com.eldato.engine.graphics.ImageLoader;

class PlaybackResponseHandler implements ResultCallback {

	final TipPanel panel;

	PlaybackResponseHandler(TipPanel owner) {
		this.panel = owner;
	}

	@Override
	public void onResult(int netCode, int resultCode, String info, byte[] content) {
		if (netCode == 2) {
			if (resultCode == 0) {
				if (content != null) {
					int dataLen = content.length;
					short[] decoded = AudioCodec.decode(content);
					// If decode returns null nothing is saved or played, yet the indicator is
					// still hidden and the request ends.
					if (decoded != null) {
						TipPanel.saveVoice(info, decoded);
						panel.player.setCallback(new PlaybackListener(this));
						panel.player.play(decoded);

						panel.playButton.setText("停止");
						panel.playButton.setIcon(
										ImageLoader.load("/ui/btnicon_stop.png",
														2));
						panel.playButton
								.setEnabled(true);
					}
					App.getInstance().getLoadingIndicator().hide();
					panel.voiceRequesting = false;
				}
			} else {
				MessageBox.showWarning("提示", info,
						null);
				App.getInstance().getLoadingIndicator().hide();
				panel.voiceRequesting = false;
			}
		}
	}

}
