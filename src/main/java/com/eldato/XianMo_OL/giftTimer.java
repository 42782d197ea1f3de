package com.eldato.XianMo_OL;

import com.eldato.UI.GiftMenu;

/**
 * End of the gift countdown: the countdown is dropped and an open gift menu is refreshed.
 */
class giftTimer implements ActionCallback {
	final CityScene owner;

	giftTimer(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		GameData.getInstance().giftCountdown = null;
		if (GiftMenu.getCurrentInstance() != null) {
			GiftMenu.getCurrentInstance().refreshGiftList();
		}
	}
}
