package com.eldato.XianMo_OL;

/**
 * A role's skill bar: its slots, each locked until it is opened (CityScene opens every locked slot
 * when function 32 comes in).
 */
public class SkillBar {

	public Slot[] slots;

	public static class Slot {
		/** 0 locked, 1 open. */
		private int state;

		public boolean isLocked() {
			return state == 0;
		}

		public void setState(int state) {
			this.state = state;
		}
	}
}
