package com.eldato.XianMo_OL;


/**
 * Starts the copy-map loader (Navigator -2) for the copy set by startCopyBattle.
 */
class StartBattleListener implements Runnable {
	final CityScene owner;

	StartBattleListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.Navigator = -2;
		owner.isModal = true;
	}
}
