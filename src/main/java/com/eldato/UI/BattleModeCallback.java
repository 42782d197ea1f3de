/*
 * Confirm-dialog callback that stores the player's answer in the owning equip panel's battleMode
 * field (4 for id 1, 5 for any other id) and plays the matching confirm or cancel sound.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class BattleModeCallback implements ActionCallback {
	final EquipPanel panel;
	BattleModeCallback(EquipPanel panel) {
		this.panel = panel;
	}
	@Override
	public void onCallback(int id, String action) {
		if(id==1){
			this.panel.battleMode = 4;
			App.getInstance().playSound(GameData.confirmSound, 100, false);
		}
		else{
			this.panel.battleMode = 5;
			App.getInstance().playSound(GameData.cancelSound, 100, false);
		}
	}

}
