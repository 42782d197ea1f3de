package com.eldato.XianMo_OL;


/**
 * Result of a copy-map battle: the scene returns to the copy with the result (1 a win).
 */
class BattleResultHandler implements ActionCallback {
	final CityScene owner;

	BattleResultHandler(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int result, String info) {
		owner.returnCopyMap(result);
	}
}
