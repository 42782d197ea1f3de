package com.eldato.UI;

/**
 * The skip button of a world boss battle: ends the running battle at once, so its result shows.
 */
class SkipButtonListener implements ClickListener {
	final BossMapScreen owner;
	/** Set instead of owner when this is the race scene's skip button. */
	final RaceScene race;

	SkipButtonListener(BossMapScreen owner) {
		this.owner = owner;
		this.race = null;
	}

	/** The race's skip button: stops showing the race and asks for its result at once. */
	SkipButtonListener(RaceScene race) {
		this.owner = null;
		this.race = race;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (race != null) {
			race.racing = false;
			race.skipVisible = false;
			return new ConfirmResultClick(race).onClick(widget);
		}
		if (owner.battleView != null) {
			owner.battleView.stop();
		}
		return true;
	}
}
