package com.eldato.XianMo_OL;


/**
 * Starts the loader of the screen chosen by enterWipeMode (its type is the Navigator).
 */
class WipeLoadListener implements Runnable {
	final CityScene owner;

	WipeLoadListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.Navigator = owner.menuPhase;
		owner.loadStep = 0;
		owner.isModal = true;
	}
}
