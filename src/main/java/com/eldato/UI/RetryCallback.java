/*
 * Whatever the button or text passed in, returns the login view to its notice state by calling
 * `setNoticeState`.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class RetryCallback
	implements ActionCallback
{

	RetryCallback(HttpResultHandler httpresulthandler)
	{
		super();
		handler = httpresulthandler;
	}

	@Override
	public void onCallback(int i, String s)
	{
		handler.loginView.setNoticeState();
	}

	final HttpResultHandler handler;
}
