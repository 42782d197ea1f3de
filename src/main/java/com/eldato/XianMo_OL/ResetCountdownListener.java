package com.eldato.XianMo_OL;


/**
 * End of the debug daily-reset countdown: asks the server to reset the day's data.
 */
class ResetCountdownListener implements ActionCallback {
	final CityScene owner;

	ResetCountdownListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		owner.sendDebugResetData();
	}
}
