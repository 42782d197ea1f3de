package com.eldato.bbs;

import android.widget.TextView;

/**
 * The text views of one reply row.
 */
class ReplyViewHolder {
	final XianmoBBSContentActivity owner;
	TextView nameView;
	TextView contentView;
	TextView timeView;

	ReplyViewHolder(XianmoBBSContentActivity owner) {
		this.owner = owner;
	}
}
