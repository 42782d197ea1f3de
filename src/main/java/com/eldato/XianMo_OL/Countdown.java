/*
 * Counts a duration down against server time and fires its callback once on expiry, plus every
 * interval before that when a positive interval is given. Callers must call update() to move the
 * count on; formatTime and draw then show that value as clock text. reset and start read the
 * server clock again and add the countdown to its owner when one is set.
 */
package com.eldato.XianMo_OL;

import android.graphics.Paint;

import com.eldato.UI.DialogManager;

import javax.microedition.khronos.opengles.GL10;

/**
 * Polled timer: remaining is recomputed only inside update(), against the start time and
 * GameData.getServerTime(). It is not updated in the background.
 */
public class Countdown {

	private long startTime;
	private long duration;
	private boolean finished;
	private boolean paused;
	/**
	 * Milliseconds left as of the last update(). It is 0 before the first update and after expiry.
	 */
	public long remaining;
	private ActionCallback callback;
	final DialogManager owner;
	/**
	 * Server time of the last interval callback, or of the start. Interval firing is measured from
	 * this value.
	 */
	public long lastTick;
	public long interval;
	/**
	 * Cleared on expiry so interval firing stops. reset sets it again from interval.
	 */
	public boolean repeating;
	int mode;

	public Countdown(DialogManager owner, long delay, ActionCallback callback) {
		this.owner = owner;
		startTime = GameData.getServerTime();
		duration = delay;
		this.callback = callback;
	}

	/**
	 * An interval of zero or less leaves the countdown one-shot, as with the three-argument
	 * constructor.
	 */
	public Countdown(DialogManager owner, long delay, long interval, ActionCallback callback) {
		this.owner = owner;
		startTime = GameData.getServerTime();
		duration = delay;
		if (interval > 0) {
			this.interval = interval;
			repeating = true;
			lastTick = startTime;
		}
		this.callback = callback;
	}

	public long getRemaining() {
		return remaining;
	}

	/**
	 * inverval 0 gives hh:mm:ss, 1 gives mm:ss and 2 or more gives only ss, each field padded to
	 * two digits. Example: 3,725,000 ms is 1 h, 2 min, 5 s, so 0 gives "01:02:05" and 1 gives
	 * "02:05". Returns null once finished and an empty string while remaining is not positive.
	 */
	public String formatTime(int inverval, boolean day) {
		if (finished) {
			return null;
		}
		String str = "";
		if (remaining > 0) {
			if (!day) {
				int sec = (int) (remaining / 1000 % 60);
				int min = (int) ((remaining / 1000 / 60) % 60);
				// Hours are not wrapped at 24 in this branch, so 360,000,000 ms prints as
				// "100:00:00".
				int hour = (int) (remaining / 1000 / 60 / 60);
				if (inverval == 0) {
					if (hour >= 10) {
						str += hour + ":";
					} else {
						str += "0" + hour + ":";
					}
				}

				if (inverval < 2) {
					if (min >= 10) {
						str += min + ":";
					} else {
						str += "0" + min + ":";
					}
				}
				if (sec >= 10) {
					str += sec;
				} else {
					str += "0" + sec;
				}
				return str;
			} else {
				// Day mode ignores inverval. It prints the day count, then hh:mm:ss with hours
				// wrapped at 24. Example: 90,000,000 ms is 25 h, so it shows 1 day and then
				// 01:00:00.
				int sec = (int) (remaining / 1000 % 60);
				int min = (int) ((remaining / 1000 / 60) % 60);
				int hour = (int) ((remaining / 1000 / 60 / 60) % 24);
				int day1 = (int) (remaining / 1000 / 60 / 60) / 24;
				
				str += day1  +"天";
				
				if (hour >= 10) {
					str += hour + ":";
				} else {
					str += "0" + hour + ":";
				}
				
				if (min >= 10) {
					str += min + ":";
				} else {
					str += "0" + min + ":";
				}
				
				if (sec >= 10) {
					str += sec;
				} else {
					str += "0" + sec;
				}
				return str;

			}

		}
		return "";
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * remaining keeps its old value until the next update() call.
	 * A finished countdown has left its owner: it is updated there again.
	 */
	public void reset(long duration) {
		this.startTime = GameData.getServerTime();
		this.duration = duration;
		finished = false;
		paused = false;
		// Derives repeating from interval again, undoing the clear that expiry made.
		repeating = interval > 0;
		if (repeating) {
			lastTick = startTime;
		}
		if (owner != null) {
			owner.add(this);
		}
	}

	/**
	 * Runs again for duration ms from now, updated with the owner's other countdowns.
	 */
	public void start(long duration) {
		reset(duration);
		if (owner != null) {
			owner.add(this);
		}
	}

	public void draw(GL10 gl, Paint paint, int x, int y) {
		// Level 0 includes the hour field. Text that CommonUtil.isEmpty flags is not drawn.
		String str = getFormattedTime(0);
		if (!CommonUtil.isEmpty(str)) {
			CommonUtil.drawGlText(gl, "倒计时：" + str, x, y, 20, paint);
		}

	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public String getFormattedTime(int level) {
		return formatTime(level, false);
	}

	public void update() {
		// Once finished, update does nothing. Expiry fires the callback once with order 0, stops
		// repeating and clamps remaining to 0, so this branch cannot run a second time.
		if (!finished) {
			long currentTime = GameData.getServerTime();
			remaining = (startTime + duration) - currentTime;
			if (remaining <= 0) {
				finished = true;
				repeating = false;
				if (callback != null) {
					callback.onCallback(0, "时间到");
				}
				remaining = 0;
			} else if (repeating && interval > 0 && GameData.getServerTime() - lastTick >= interval) {
				if (callback != null) {
					callback.onCallback(0, "时间到");
				}
				lastTick = GameData.getServerTime();
			}
		}

	}

	/**
	 * Setting true stops update() from changing remaining or firing callbacks. Setting false
	 * resumes against the old start time.
	 */
	public void setFinished(boolean isFinished) {
		finished = isFinished;
	}

	public int getMode() {
		return mode;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isFinished() {
		return finished;
	}

}
