/*
 * Turns a tapped row of the thread list into the launch of the content screen, copying the
 * thread's ids and subject and the player's account and session from GameData.
 */
package com.eldato.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.eldato.XianMo_OL.GameData;

/**
 * Opens the thread that was tapped in the content screen.
 */
class ThreadItemClickListener implements AdapterView.OnItemClickListener {
	final XianmoBBSListActivity activity;

	ThreadItemClickListener(XianmoBBSListActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A list not yet loaded, or a position outside the parsed threads, opens nothing.
		if (activity.threads == null || position < 0 || position >= activity.threads.size())
			return;
		ThreadInfo thread = (ThreadInfo) activity.threads.get(position);
		Intent intent = new Intent();
		intent.setClass(activity, XianmoBBSContentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("tid", thread.tid);
		bundle.putInt("fid", thread.fid);
		bundle.putString("title", thread.subject);
		bundle.putString("username", GameData.account);
		bundle.putString("sessionid", GameData.userId);
		intent.putExtras(bundle);
		// Request code 1; the content screen answers with RESULT_OK on the back key or
		// RESULT_FIRST_USER on its close button.
		activity.startActivityForResult(intent, 1);
	}
}
