package com.eldato.UI;

import com.eldato.XianMo_OL.AttributeNames;

/**
 * One row of the tower ranking: the team that holds the place (its first role is the one shown),
 * the place (0-based) and the floor reached. RankingItemView draws a row from it.
 */
class RankingItemInfo {
	private final AttributeNames[] items;
	private final int rank;
	private final int level;

	RankingItemInfo(AttributeNames[] items, int rank, int level) {
		this.items = items;
		this.rank = rank;
		this.level = level;
	}

	AttributeNames[] getItems() {
		return items;
	}

	int getRank() {
		return rank;
	}

	int getLevel() {
		return level;
	}
}
