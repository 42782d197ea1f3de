/*
 * Same effect as CooldownCallback on the daily path: when the daily publish countdown ends the
 * entry turns expired and its cooldown timer is removed and cleared.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class DailyResetCallback
		implements ActionCallback
{
	final ActivityEntry entry;
	final ExchangeActivityView owner;

	DailyResetCallback(ActivityEntry entry, ExchangeActivityView exchangeView)
	{
		this.entry = entry;
		owner = exchangeView;
	}

	@Override
	public void onCallback(int result, String data) {
		entry.expired = true;
		DialogManager.getInstance().removeTimer(entry.cooldownTimer);
		entry.cooldownTimer = null;
	}
}
