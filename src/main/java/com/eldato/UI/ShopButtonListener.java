/*
 * Opens a shop chosen by GatherPanel.panelType, using shop id 19 for type 1 and 10 for any other
 * type, and passes that shop's title and goods to the game view.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ShopButtonListener implements ClickListener {

	final GatherPanel panel;

	ShopButtonListener(GatherPanel gatherpanel) {
		panel = gatherpanel;
	}

	@Override
	public boolean onClick(Widget sender) {
		int shopId;
		if (GatherPanel.panelType == 1) {
			shopId = 19;
		} else {
			shopId = 10;
		}
		App.getInstance().getGameView()
				.openShop(GameData.getInstance().getShopTitle(shopId),
						GameData.getInstance().getShopGoods(shopId));
		return true;
	}
}
