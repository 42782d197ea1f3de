/*
 * Closes a daily activity's claim window: the entry becomes unavailable and its reset timer is
 * unregistered and cleared, one day after the publish countdown.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ResetCallback
		implements ActionCallback
{
	final ActivityEntry entry;
	final ExchangeActivityView owner;

	ResetCallback(ActivityEntry entry, ExchangeActivityView exchangeView)
	{
		this.entry = entry;
		owner = exchangeView;
	}

	@Override
	public void onCallback(int result, String data) {
		entry.available = false;
		DialogManager.getInstance().removeTimer(entry.resetTimer);
		entry.resetTimer = null;
	}
}
