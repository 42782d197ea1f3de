package com.eldato.XianMo_OL;


/**
 * Told when the task list changes: the task guide at the top right follows it.
 */
class CitySceneActionCallback implements ActionCallback {
	final CityScene owner;

	CitySceneActionCallback(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		owner.updateTaskGuide2();
	}
}
