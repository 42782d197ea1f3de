/*
 * Cancel button of the page-number dialog: it empties the typed entry and cancels the dialog, so
 * no page is requested and the thread list stays as it was.
 */
package com.eldato.bbs;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Closes the page dialog and forgets what was typed.
 */
class PageDialogCancelListener implements DialogInterface.OnClickListener {
	final XianmoBBSListActivity activity;
	final EditText input;

	PageDialogCancelListener(XianmoBBSListActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	public void onClick(DialogInterface dialog, int which) {
		input.setText("");
		dialog.cancel();
	}
}
