package com.eldato.XianMo_OL;

/**
 * Run by the loading view for enterSceneState: the loader of that scene state (the Navigator)
 * takes over the frames until it ends.
 */
class SceneEnterTask implements Runnable {
	final CityScene owner;
	final byte stateId;

	SceneEnterTask(CityScene owner, byte stateId) {
		this.owner = owner;
		this.stateId = stateId;
	}

	@Override
	public void run() {
		owner.Navigator = stateId;
		owner.isModal = true;
	}
}
