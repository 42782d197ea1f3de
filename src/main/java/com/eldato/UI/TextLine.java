package com.eldato.UI;

import java.util.Vector;

class TextLine {
	
	/**
	 * Outer class reference
	 */
	final TipPanel owner;
	
	TextLine(TipPanel owner) {
		this.owner = owner;
	}
	
	/**
	 * 文本
	 */
	String content;

	/**
	 * Raw Vector, so elements have to be cast when read.
	 */
	Vector segments; // Item列表

	/**
	 * 文本行缩放比例
	 */
	float scale;

	/**
	 * 该行文本占宽度
	 */
	int width;	
}
