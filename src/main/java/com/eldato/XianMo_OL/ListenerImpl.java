package com.eldato.XianMo_OL;


/**
 * A city chosen on the big map: the scene travels there (type 2 ends in the city's normal state).
 */
class ListenerImpl implements ActionCallback {
	final CityScene owner;

	ListenerImpl(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int cityId, String param) {
		owner.switchState(cityId, 2);
	}
}
