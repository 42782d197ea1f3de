/*
 * Queue entry holding the listener that receives one act -1 reply.
 */
package com.eldato.XianMo_OL;

class ResponseHolder {
	public TextListener listener;
}
