/*
 * Each callback call, whatever its arguments, gives the owner's tower a new TournamentPage over
 * its page area, sets pageIndex to 3 and clears popupPage.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class PanelResetCallback implements ActionCallback {
private final TowerPushHandler owner;
PanelResetCallback(TowerPushHandler parent) {
	this.owner = parent;
}
	
	
	@Override
	public void onCallback(int actionId, String paramStr) {
		owner.tower.currentPage = 
				new TournamentPage(owner.tower,owner.tower.getPageArea());
		owner.tower.pageIndex = 3;
		owner.tower.popupPage = null;
	}
}
