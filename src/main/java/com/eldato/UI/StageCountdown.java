package com.eldato.UI;

/**
 * The countdowns to the three stages of a faction war day. Each setter takes the time left until
 * its stage (ms, from the server clock) and keeps the local moment the stage begins.
 */
final class StageCountdown {
	static long stageOneEnd;
	static long stageTwoEnd;
	static long stageThreeEnd;

	private StageCountdown() {
	}

	static void setStageOne(long remaining) {
		stageOneEnd = System.currentTimeMillis() + remaining;
	}

	static void setStageTwo(long remaining) {
		stageTwoEnd = System.currentTimeMillis() + remaining;
	}

	static void setStageThree(long remaining) {
		stageThreeEnd = System.currentTimeMillis() + remaining;
	}
}
