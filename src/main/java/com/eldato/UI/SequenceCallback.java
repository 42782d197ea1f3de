/*
 * Steps through GuildPanel's queue of pending timers. Each firing opens the given stage, passing
 * currentInfo only while the city scene is in state 67, removes the finished timer and advances
 * pendingIndex. When the index reaches the list length the queue is dropped; otherwise the next
 * timer starts with this slot's argument, if pendingArgs has one.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;

final class SequenceCallback
		implements ActionCallback
{
	final int stage;
	final int slot;

	SequenceCallback(int stage, int slot)
	{
		this.stage = stage;
		this.slot = slot;
	}

	@Override
	public void onCallback(int result, String data)
	{
		if (GuildPanel.lock == null) {
		}
		if (CityScene.getInstance().state == 67) {
			DebugLog.verbose(GuildPanel.logTag, "在模块中Game.getInstance().state == MenuPanUI.STATE_ExpeditionUI");
			GuildPanel.openStage(GuildPanel.currentInfo , this.stage);
		} else {
			GuildPanel.openStage(null, this.stage);
		}

		DialogManager.getInstance().removeTimer(GuildPanel.pendingList[GuildPanel.pendingIndex]);

		GuildPanel.pendingIndex += 1;
		if (GuildPanel.pendingIndex == GuildPanel.pendingList.length)
			GuildPanel.pendingList = null;
		else if ((GuildPanel.pendingArgs != null) && (this.slot < GuildPanel.pendingArgs.length))
			GuildPanel.startNext(GuildPanel.pendingList[GuildPanel.pendingIndex], GuildPanel.pendingArgs[this.slot], this.slot, this.stage);
	}
}
