package com.eldato.engine;

/**
 * An element that GameUtil's sort helpers order. Its key is getSortKey(); an implementer that
 * names its key otherwise (its rank value, the count left, its level, the level it needs, its id)
 * overrides that one instead, and the defaults below hand it on to getSortKey().
 */
public interface Rankable {

	default int getSortKey() {
		return getRankValue();
	}

	default int getRankValue() {
		return getRemaining();
	}

	default int getRemaining() {
		return currentLevel();
	}

	default int currentLevel() {
		return getRequiredLevel();
	}

	default int getRequiredLevel() {
		return getId();
	}

	default int getId() {
		return 0;
	}
}
