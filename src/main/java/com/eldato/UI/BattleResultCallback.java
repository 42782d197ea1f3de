/*
 * Whatever code and message it receives, this callback asks the faction war panel for a fresh
 * bracket and restarts the three stage countdowns.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;

final class BattleResultCallback implements ActionCallback {

	@Override
	public void onCallback(final int n, final String s) {
		FactionWarPanel.requestBracket();
		// Each countdown is the stored stage time minus the current server time, so 500 minus 380
		// gives 120, and a stage already passed gives a negative value.
		StageCountdown.setStageOne(EquipPanel.stageOneTime - GameData.getServerTime());
		StageCountdown.setStageTwo(EquipPanel.stageTwoTime - GameData.getServerTime());
		StageCountdown.setStageThree(EquipPanel.stageThreeTime - GameData.getServerTime());
	}
}
