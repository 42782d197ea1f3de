package com.eldato.XianMo_OL;

/**
 * The skip button of a replay: ends the replayed battle at once, as the battle's skip button does.
 */
class SkipListener extends SkipClickListener {

	SkipListener(CityScene owner) {
		super(owner);
	}
}
