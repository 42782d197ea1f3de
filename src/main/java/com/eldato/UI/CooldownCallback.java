/*
 * Fires when an entry's publish countdown ends: marks it expired and unregisters and nulls
 * cooldownTimer, which RewardListView reads as the expired state.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class CooldownCallback
		implements ActionCallback
{
	final ActivityEntry entry;
	final ExchangeActivityView owner;

	CooldownCallback(ActivityEntry entry, ExchangeActivityView exchangeView)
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
