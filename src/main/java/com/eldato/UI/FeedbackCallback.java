package com.eldato.UI;

/**
 * Told the outcome of a bind request sent by the settings panel: status 0 when the server
 * accepted it, else its message.
 */
interface FeedbackCallback {
	void onFeedback(int status, String text);
}
