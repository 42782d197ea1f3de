package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.TextListener;

/**
 * Replies to the settings panel's requests: 2104 switches receiving system messages, 347 is the
 * feedback, 2606 the bind status of the account sub panel, and any other id a bind request whose
 * outcome goes to its callback. A reply ends the panel's waiting state.
 */
class ResponseHandler implements TextListener {
	final SettingsPanel panel;
	private SubPanel subPanel;
	private FeedbackCallback feedbackCallback;

	ResponseHandler(SettingsPanel panel) {
		this.panel = panel;
	}

	/** The sub panel that the bind status reply is shown in. */
	void sendBindStatusRequest(SubPanel subPanel) {
		this.subPanel = subPanel;
	}

	void setFeedbackCallback(FeedbackCallback feedbackCallback) {
		this.feedbackCallback = feedbackCallback;
	}

	@Override
	public void onText(int id, int status, String text) {
		panel.requesting = false;
		if (id == 2104) {
			if (status == 0) {
				// The request asked for the opposite of the current setting.
				CityScene.isPaused = !CityScene.isPaused;
			} else {
				MessageBox.show("提示", text, null);
			}
		} else if (id == 347) {
			if (status == 0) {
				panel.showFeedback = false;
				MessageBox.show("提示", "反馈已提交，感谢您的支持！", null);
			} else {
				MessageBox.show("提示", text, null);
			}
		} else if (id == 2606) {
			if (subPanel != null) {
				subPanel.setBindStatus(status == 0 ? text : null);
			}
			if (status != 0) {
				MessageBox.show("提示", text, null);
			}
		} else if (feedbackCallback != null) {
			feedbackCallback.onFeedback(status, text);
		} else if (status != 0) {
			MessageBox.show("提示", text, null);
		}
	}
}
