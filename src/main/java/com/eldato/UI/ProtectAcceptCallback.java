/*
 * Runs when the accept countdown started by FlowerProtectListener calls back. It re-enables the
 * escort panel's invite control unless the player's own escort has started. It then clears the
 * accepted name, resets helpStatus to -1, and unregisters and drops the shared timer.
 */
package com.eldato.UI;

class ProtectAcceptCallback implements com.eldato.XianMo_OL.ActionCallback {
	final FlowerProtectListener parent;

	ProtectAcceptCallback(FlowerProtectListener parent) {
		this.parent = parent;
	}

	@Override
	public void onCallback(int id, String message) {
		com.eldato.XianMo_OL.DebugLog.print(SkillPanel.logTag, "accept_myTime 11==>" + String.valueOf(SkillPanel.acceptTimer)
				+ " accept_time =>" + SkillPanel.acceptTime);
		if (this.parent.host.escortPanel != null && (com.eldato.XianMo_OL.GameData.getInstance().ownEscort == null || !com.eldato.XianMo_OL.GameData.getInstance().ownEscort.started)) {
			this.parent.host.escortPanel.setInviteEnabled(true);
		}

		SkillPanel.acceptPlayerName = null;
		this.parent.host.helpStatus = -1;
		// The timer is removed before the field is nulled, because removeTimer needs the
		// reference.
		com.eldato.UI.DialogManager.getInstance().removeTimer(SkillPanel.acceptTimer);
		SkillPanel.acceptTimer = null;
		com.eldato.XianMo_OL.DebugLog.print(SkillPanel.logTag, "accept_myTime 12==>" + String.valueOf(SkillPanel.acceptTimer)
				+ " accept_time =>" + SkillPanel.acceptTime);
	}
}
