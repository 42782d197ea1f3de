/*
 * Adapts the list screen's parsed ThreadInfo objects to rows, filling a recycled or newly inflated
 * row layout in getView; item ids are simply the positions.
 */
package com.eldato.bbs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pokercity.xianmoOL.mi.R;

import java.util.List;

/**
 * One row a thread: subject (pinned ones marked, today's in yellow), author and date, replies and
 * views.
 */
class ThreadListAdapter extends BaseAdapter {
	final XianmoBBSListActivity activity;
	private final List threads;
	private final LayoutInflater inflater;

	ThreadListAdapter(XianmoBBSListActivity activity, List threads, Context context) {
		this.activity = activity;
		this.threads = threads;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return threads != null ? threads.size() : 0;
	}

	public Object getItem(int i) {
		return threads != null ? threads.get(i) : null;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup parent) {
		if (view == null)
			view = inflater.inflate(R.layout.layout_bbslist_item, null);
		ThreadInfo thread = (ThreadInfo) threads.get(i);
		TextView subject = (TextView) view.findViewById(R.id.text_thread_subject);
		TextView author = (TextView) view.findViewById(R.id.text_thread_author);
		TextView count = (TextView) view.findViewById(R.id.text_thread_count);
		// For example, a pinned thread with subject "Rules", 5 replies and 120 views shows "[置顶]
		// Rules" and "5/120".
		subject.setText((thread.top == 1 ? "[置顶] " : "") + thread.subject);
		subject.setTextColor(thread.today == 1 ? Color.YELLOW : Color.WHITE);
		// The post time is shown in GMT+8 as yyyy-MM-dd HH:mm, whatever the device's own time
		// zone.
		author.setText(thread.author + "  " + DateUtils.format(thread.dateline));
		count.setText(thread.replies + "/" + thread.views);
		return view;
	}
}
