/*
 * Reloads a guild page for one slot; when pageOffset plus the slot exceeds the list's pageLimit,
 * the value from computeOffset is passed as the delta, otherwise 0.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class RefreshPageCallback
		implements ActionCallback
{
	final ListPanel owner;
	final int slot;

	RefreshPageCallback(ListPanel listPanel, int slot)
	{
		owner = listPanel;
		this.slot = slot;
	}

	@Override
	public void onCallback(int result, String data) {
		int delta = 0;
		if (GuildPanel.pageOffset + this.slot > this.owner.pageLimit) {
			delta = this.owner.computeOffset();
		}
		GuildPanel.loadPage(this.owner.host, this.owner.items, this.owner.total, this.slot, delta);
	}
}
