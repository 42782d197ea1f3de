package com.eldato.UI;

import java.util.Vector;

//消息缓冲队列
class MessageBuffer {

	/**
	 * Outer class reference
	 */
	final TipPanel owner;
	
	MessageBuffer(TipPanel owner) {
		this.owner = owner;
	}
	
	String title; // 标题
	/**
	 * Raw Vector with no element type, so reads need a cast.
	 */
	Vector lines; // 内容个数列表
}
