package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * End of the result dialog's countdown: the confirm button shows its label again and no new
 * countdown starts.
 */
class ResultCountdownListener implements ActionCallback {
	final FieldBossView owner;

	ResultCountdownListener(FieldBossView owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		owner.reviveCountdown = null;
		owner.resultCountdownDone = true;
	}
}
