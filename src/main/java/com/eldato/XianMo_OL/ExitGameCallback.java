/*
 * Exits the app through App.exit whenever called; the owning UpdateRequiredCallback is only
 * stored.
 */
package com.eldato.XianMo_OL;

class ExitGameCallback implements ActionCallback {
	final UpdateRequiredCallback owner;

	ExitGameCallback(UpdateRequiredCallback updateCallback) {
		this.owner = updateCallback;
	}

	@Override
	public void onCallback(int arg0, String arg1) {
		App.getInstance().exit();
	}
}
