/*
 * One piece of a rich-text line, such as text or an icon, whose width is measured by kind; text
 * pieces can be cut to fit a given width, letting a line be wrapped from them.
 */
package com.eldato.UI;

import android.graphics.Paint;

import com.eldato.engine.GameUtil;

class TextSegment {

	/**
	 * Outer class reference
	 */
	final TipPanel owner;
	
	int startX;
	byte kind; // 0文字1图标
	short index; // 图标序号
	String text; // 文字
	boolean flagged;
	int[] widths;
	String extra;

	TextSegment(TipPanel owner) {
		this.owner = owner;
	}

	/**
	 * 返回当前内容的宽度
	 */
	public int measureWidth(Paint p) {
		// Kinds 0 and 3 measure the text, kind 1 the owner's icon at index, kind 2 the prefix icon
		// plus the text, and any other kind measures 0.
		return kind == 0 ? GameUtil.stringWidth(p, text)
				: kind == 1 ? owner.icons[index]
						.getWidth()
						: kind == 2 ? owner.iconPrefix
								.getWidth()
								+ GameUtil.stringWidth(
										p, text)
								: kind == 3 ? GameUtil.stringWidth(p,
										text) : 0;
	}

	/**
	 * 按指定宽度从头截取能容纳的文字作为新Item返回，flag为真时从当前Item中移除该部分；一个字也容纳不下时返回null
	 */
	public TextSegment splitToWidth(Paint p, int limit, boolean flag) {
		// Characters are added one at a time until the width exceeds limit. For example "abcd" at
		// 10 per character with limit 25 returns "ab", leaving "cd" when flag is set. If
		// everything fits, the text becomes null. Kinds other than 0 always return null.
		TextSegment result = null;
		if (kind == 0) { // 文字
			if (text != null && text.length() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < text.length(); i++) {
					sb.append(text.charAt(i));
					if (GameUtil.stringWidth(p, sb.toString()) > limit) {
						sb.deleteCharAt(sb.length() - 1);
						break;
					}
				}
				String sub = sb.toString();
				if (sb.length() > 0) {
					result = new TextSegment(owner);
					result.kind = 0;
					result.startX = startX;
					result.text = sub;
					if (flag) {
						if (sub.length() < text.length()) {
							text = text
									.substring(sub.length());
						} else {
							text = null;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 是否为非空的文字Item
	 */
	public boolean hasText() {
		return kind == 0 && text != null
				&& text.length() > 0;
	}

	/**
	 * 指定的宽度是否至少容纳一个文字
	 */
	public boolean fitsWidth(Paint p, int limit) {
		if (kind == 0 && text != null
				&& text.length() > 0) {
			return GameUtil.stringWidth(p, String
					.valueOf(text.charAt(0))) <= limit;
		}
		return false;
	}

	public TextSegment copy() {
		TextSegment result = new TextSegment(owner);
		result.kind = kind;
		result.text = text;
		result.startX = startX;
		result.index = index;
		result.extra = extra;
		result.flagged = flagged;
		// widths is assigned by reference, so the copy and this segment share one array.
		result.widths = widths;
		return result;
	}

	@Override
	public Object clone() {
		return copy();
	}
}
