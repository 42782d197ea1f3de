/*
 * Ignores both callback arguments; each call installs a fresh TournamentPage over the tower's page
 * area, sets pageIndex to 3 and drops popupPage.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class PanelResetCallbackB implements ActionCallback {
private final TowerPushHandler owner;
PanelResetCallbackB(TowerPushHandler parent) {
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
