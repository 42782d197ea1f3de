package com.eldato.UI;

/**
 * The tower ranking page of the NPC task menu. Its rows (RankingItemView) draw with the menu's
 * images, paint and sizes (layout), and the row last touched is selectedItem, drawn on the
 * selected background.
 */
class RankingScreen {
	final NpcTaskMenu layout;
	RankingItemView selectedItem;

	RankingScreen(NpcTaskMenu layout) {
		this.layout = layout;
	}
}
