package com.eldato.XianMo_OL;

/**
 * End of a replayed battle: the scene moves to its result stage, where OK leaves the replay.
 */
class ReplayEndListener implements ActionCallback {
	final CityScene owner;

	ReplayEndListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int result, String info) {
		owner.loadStage = 3;
	}
}
