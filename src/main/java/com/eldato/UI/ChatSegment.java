package com.eldato.UI;

import android.graphics.Paint;

/**
 * One run of a wrapped chat line: plain text (kind 0 or 1), a voice clip (kind 2, its data in
 * extra) or a link (kind 3, widths[0] naming what it opens and the rest its arguments).
 */
class ChatSegment {
	String text;
	int kind;
	String extra;
	int[] widths;

	ChatSegment(String text, int kind, String extra, int[] widths) {
		this.text = text;
		this.kind = kind;
		this.extra = extra;
		this.widths = widths;
	}

	/**
	 * The width of the segment's text in the paint, in whole pixels.
	 */
	int measureWidth(Paint paint) {
		return text != null ? (int) Math.ceil(paint.measureText(text)) : 0;
	}
}
