/*
 * Runs when a timed activity reaches its end time; it only unregisters and clears the expire
 * timer, leaving every availability flag unchanged.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ExpireTimerCallback
		implements ActionCallback
{
	final ActivityEntry entry;
	final ExchangeActivityView owner;

	ExpireTimerCallback(ActivityEntry entry, ExchangeActivityView exchangeView)
	{
		this.entry = entry;
		owner = exchangeView;
	}

	@Override
	public void onCallback(int result, String data) {
		DialogManager.getInstance().removeTimer(entry.expireTimer);
		entry.expireTimer = null;
	}
}
