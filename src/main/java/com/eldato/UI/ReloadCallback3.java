/*
 * When fired, reloads the list panel's items into its host through GuildPanel.reloadItems,
 * ignoring result and data.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ReloadCallback3
		implements ActionCallback
{
	final ListPanel owner;

	ReloadCallback3(ListPanel listPanel)
	{
		owner = listPanel;
	}

	@Override
	public void onCallback(int result, String data) {
		GuildPanel.reloadItems(owner.host, owner.items);
	}
}
