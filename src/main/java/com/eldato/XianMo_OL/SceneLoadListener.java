package com.eldato.XianMo_OL;


/**
 * Runs when the load before a city change ends: the city loader starts from its first step.
 */
class SceneLoadListener implements Runnable {
	final CityScene owner;

	SceneLoadListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.loadStep = 0;
		owner.isModal = true;
	}
}
