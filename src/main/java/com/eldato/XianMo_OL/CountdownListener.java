package com.eldato.XianMo_OL;


/**
 * End of the stamina countdown: asks the server for the half-hour stamina.
 */
class CountdownListener implements ActionCallback {
	final CityScene owner;

	CountdownListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		owner.sendAddPowerHalfHour();
	}
}
