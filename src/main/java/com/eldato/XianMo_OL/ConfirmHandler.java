package com.eldato.XianMo_OL;


/**
 * Confirms the no-network notice: the game exits, to be started again with the network on.
 */
class ConfirmHandler implements ActionCallback {
	final CityScene owner;

	ConfirmHandler(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		App.getInstance().exit();
	}
}
