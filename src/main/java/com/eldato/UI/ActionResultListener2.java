package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;

class ActionResultListener2 implements ActionCallback {

	final ElitePanel panel;

	ActionResultListener2(ElitePanel elitepanel) {
		panel = elitepanel;
	}

	@Override
	public void onCallback(int result, String text) {
		// Switch directly when the target city's copies are already loaded, else request them
		if (CopyMap.isCityLoaded(panel.targetCity)) {
			DebugLog.print(" > 0");
			panel.currentCity = panel.targetCity;
			panel.needRefresh = true;
		} else {
			DebugLog.print(" > -1");
			// currentCity is not changed on this path, only requested for targetCity.
			panel.requestCopies(panel.targetCity, 2);
		}
	}
}
