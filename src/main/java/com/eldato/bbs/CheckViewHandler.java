/*
 * Handler callback that changes a CheckView's UI according to the message code. Code 12 moves the
 * target view back to the saved left, top, right and bottom. Code 1 shows the progress and message
 * views, and 2 shows the message view if it is hidden. Code 3 clears and hides both, and 4 does
 * the same and then toasts the "data" string. Other codes do nothing.
 */
package com.eldato.bbs;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class CheckViewHandler implements Handler.Callback {

	CheckViewHandler(CheckView checkview) {
		checkView = checkview;
	}

	public boolean handleMessage(Message msg) {
		int action = msg.what;
		// A missing "data" entry becomes an empty string, so code 4 toasts empty text instead of
		// receiving null.
		String strMsg = msg.getData().getString("data");
		if (strMsg == null)
			strMsg = "";
		if (action == 12) {
			checkView.target.layout(checkView.left, checkView.top, checkView.right, checkView.bottom);
		} else if (action == 1) {
			if (checkView.progressView != null) {
				checkView.progressView.setVisibility(View.VISIBLE);
			}

			if (checkView.messageView != null)
				checkView.messageView.setVisibility(View.VISIBLE);
		} else if (action == 4) {
			if (checkView.messageView != null) {
				checkView.messageView.setText("");
				checkView.messageView.setVisibility(View.GONE);
			}
			if (checkView.progressView != null) {
				checkView.progressView.setVisibility(View.GONE);
			}
			Toast.makeText(checkView, strMsg, Toast.LENGTH_SHORT).show();
		} else if (action == 2) {
			if (checkView.messageView != null && checkView.messageView.getVisibility()!= View.VISIBLE) {
				checkView.messageView.setVisibility(View.VISIBLE);
			}
		} else if (action == 3) {
			if (checkView.messageView != null) {
				checkView.messageView.setText("");
				checkView.messageView.setVisibility(View.GONE);
			}
			if (checkView.progressView != null) {
				checkView.progressView.setVisibility(View.GONE);
			}
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	final CheckView checkView;
}
