package com.eldato.bbs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.pokercity.xianmoOL.mi.R;

/**
 * Goes to the page typed in the dialog. An empty or zero entry asks for nothing; the server caps
 * a page past the last one.
 */
class PageDialogConfirmListener implements DialogInterface.OnClickListener {
	final XianmoBBSListActivity activity;
	final EditText input;

	PageDialogConfirmListener(XianmoBBSListActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	public void onClick(DialogInterface dialog, int which) {
		String text = input.getText().toString().trim();
		int page = 0;
		try {
			page = Integer.parseInt(text);
		} catch (NumberFormatException e) {
		}
		dialog.dismiss();
		if (page < 1)
			return;
		View progress = activity.findViewById(R.id.progressbar);
		if (progress != null)
			progress.setVisibility(View.VISIBLE);
		BbsApi.loadPage(activity.forumId, page, new PageLoadCallback(activity));
	}
}
