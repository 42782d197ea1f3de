/*
 * Flags the online reward as ready in the shared GameData, then enables function 33 on the current
 * power panel and adds it to the owning city scene's anims3 list.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.PowerPanel;


/**
 * End of the online-reward countdown: the reward becomes claimable.
 */
class CountdownCallback implements ActionCallback {
	final CityScene owner;

	CountdownCallback(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		GameData.getInstance().onlineRewardReady = true;
		PowerPanel.getCurrent().setFunctionEnabled(33, true);
		owner.anims3 = PowerPanel.addFunctionById(owner.anims3, 33);
	}
}
