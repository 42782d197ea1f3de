package com.eldato.bbs;

/**
 * One thread of a forum page, as XianmoBBSListActivity.parseThreads reads it. Times are in
 * milliseconds; top and today are 1 or 0.
 */
class ThreadInfo {
	int views;
	int replies;
	String lastPoster;
	long lastPost;
	int fid;
	int tid;
	String subject;
	String author;
	long dateline;
	String avatar;
	int solve;
	int top;
	int today;
}
