/*
 * When the guild countdown ends, unregisters it, shows function 67 on the current power panel, and
 * clears the countdown under GuildPanel.lock.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

final class ExitCallback
		implements ActionCallback
{
	@Override
	public void onCallback(int result, String data)
	{
		DialogManager.getInstance().removeTimer(GuildPanel.countdown);
		PowerPanel.getCurrent().setFunctionVisible(67, true);
		synchronized (GuildPanel.lock) {
			GuildPanel.countdown = null;
		}
	}
}
