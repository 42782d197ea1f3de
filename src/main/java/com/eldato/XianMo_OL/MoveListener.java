package com.eldato.XianMo_OL;


/**
 * Starts the big-map loader (Navigator 38) for a journey.
 */
class MoveListener implements Runnable {
	final CityScene owner;

	MoveListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.Navigator = 38;
		owner.isModal = true;
	}
}
