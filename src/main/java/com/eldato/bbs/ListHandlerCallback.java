package com.eldato.bbs;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.pokercity.xianmoOL.mi.R;

/**
 * On the main thread: a page (status 0) fills the list, anything else shows the server's text.
 * Either way the progress bar goes away.
 */
class ListHandlerCallback implements Handler.Callback {
	final XianmoBBSListActivity activity;

	ListHandlerCallback(XianmoBBSListActivity activity) {
		this.activity = activity;
	}

	public boolean handleMessage(Message msg) {
		String data = msg.getData().getString("strData");
		if (msg.what == 0) {
			activity.parseThreads(data);
			activity.initList();
		} else if (data != null) {
			Toast.makeText(activity, data, Toast.LENGTH_SHORT).show();
		}
		View progress = activity.findViewById(R.id.progressbar);
		if (progress != null)
			progress.setVisibility(View.GONE);
		return true;
	}
}
