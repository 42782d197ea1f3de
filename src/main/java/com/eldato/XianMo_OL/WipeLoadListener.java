package com.eldato.XianMo_OL;


/**
 * Starts the faction map's loader (Navigator -4) once the loader shows: enterWipeMode's callers,
 * the faction button and leaving the faction boss's map, both go to the faction map.
 */
class WipeLoadListener implements Runnable {
	final CityScene owner;

	WipeLoadListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.Navigator = -4;
		owner.loadStep = 0;
		owner.isModal = true;
	}
}
