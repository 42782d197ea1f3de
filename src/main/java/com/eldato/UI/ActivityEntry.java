/*
 * Builds one exchange activity from the static tables in ExchangeActivityView and arms the
 * countdowns that later change its flags. The constructor finds the activity's group row, copies
 * each item row whose type equals the activity id into parallel arrays, then takes either the
 * timed path (absolute end and publish times) or the daily path (publish time in hours, measured
 * against the server's open days). The callback objects given to each Countdown keep a reference
 * to this entry and, when they fire, set expired or available or just drop their own timer field.
 * RewardListView and NetResultCallback read these arrays by the same item index.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CardFaceValueRequest;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Image;

import java.util.Objects;

public class ActivityEntry
{
	public int activityId;
	public String name;
	public String label;
	public String[] descriptions;
	/**
	 * requirements, descriptions, counts, costs, rewards, progress and claimed are parallel:
	 * position k in each comes from the k-th matching item row. rewards is sized to the whole item
	 * table, so it can be longer and its tail stays null.
	 */
	public int[] requirements;
	public int[] counts;
	public int[] costs;
	public int[][][] rewards;
	public int[] cooldowns;
	public boolean timed;
	public boolean available;
	public boolean expired;
	public boolean enabled;
	/**
	 * Milliseconds: an absolute server time on the timed path, start hours times 3600000 on the
	 * daily path; zero or less means the entry is not publish-gated.
	 */
	public long publishTime;
	public Countdown cooldownTimer;
	public Countdown expireTimer;
	public Countdown resetTimer;
	public String tip;
	/**
	 * progress[k] >= 1 is what lets item k be claimed.
	 */
	int[] progress;
	boolean[] claimed;
	public Image sprite;
	final ExchangeActivityView owner;

	public ActivityEntry(ExchangeActivityView exchangeView, int activityId)
	{
		owner = exchangeView;

		// The append helpers grow arrays from null, so clearing first makes every list start
		// empty.
		clearData();
		this.activityId = activityId;

		// Stays -1 when the id has no group row; the whole body is then skipped and name, label
		// and the arrays stay null.
		int groupIndex = -1;
		for (int i = 0; (ExchangeActivityView.activityGroupIds != null) && (i < ExchangeActivityView.activityGroupIds.length); i++) {
			if (ExchangeActivityView.activityGroupIds[i] == activityId) {
				groupIndex = i;
				break;
			}
		}
		if (groupIndex >= 0) {
			this.name = ExchangeActivityView.activityRuleTexts[groupIndex];
			if (ExchangeActivityView.activityIds != null) {
				rewards = new int[ExchangeActivityView.activityIds.length][][];
				// j counts matched rows so rewards is filled at the same positions as the appended
				// arrays.
				int j = 0;
				for (int i = 0; i < ExchangeActivityView.activityIds.length; i++) {
					if (ExchangeActivityView.activityTypes[i] == activityId) {
						this.requirements = GameUtil.appendInt(this.requirements, ExchangeActivityView.activityIds[i]);
						this.descriptions = GameUtil.appendString(this.descriptions, ExchangeActivityView.activityNames[i]);
						this.counts = GameUtil.appendInt(this.counts, ExchangeActivityView.activityStates[i]);
						this.costs = GameUtil.appendInt(this.costs, ExchangeActivityView.activityThresholds[i]);
						this.rewards[j] = ExchangeActivityView.activityConditions[i];

						this.progress = GameUtil.appendInt(this.progress, ExchangeActivityView.rewardCounts[i]);
						this.claimed = GameUtil.appendBoolean(this.claimed, ExchangeActivityView.rewardClaimed[i]);
						j++;
					}
				}

			}

			this.label = ExchangeActivityView.activityDetailTexts[groupIndex];
			// An activity is timed only if its id also appears in activityGroupIdList.
			this.timed = false;
			for (int i = 0; (ExchangeActivityView.activityGroupIdList != null) && (i < ExchangeActivityView.activityGroupIdList.length); i++) {
				if (ExchangeActivityView.activityGroupIdList[i] == activityId) {
					this.timed = true;
					break;
				}
			}

			if (this.timed)
			{
				// Example: end time 10,000 and server time 4,000 give a 6,000 ms expire countdown;
				// an end time already passed arms nothing.
				long millis = ExchangeActivityView.endTimes[groupIndex] - GameData.getServerTime();
				if (millis > 0L) {
					this.expireTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), millis, new ExpireTimerCallback(this, exchangeView));
					DialogManager.getInstance().addTimer(this.expireTimer);
				} else if (this.expireTimer != null) {
					DialogManager.getInstance().removeTimer(this.expireTimer);
					this.expireTimer = null;
				}

				this.publishTime = ExchangeActivityView.activityStartTimes[groupIndex];

				DebugLog.verbose(ExchangeActivityView.logTag, "actTimes[index] =>" + ExchangeActivityView.activityStartTimes[groupIndex] + " pubTime=>" + this.publishTime);
				if (this.publishTime > 0L) {
					millis = this.publishTime - GameData.getServerTime();
					// The cooldown timer is created even when millis is zero or negative; expired
					// is then set at once instead of waiting for the callback.
					this.cooldownTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), millis, new CooldownCallback(this, exchangeView));
					DialogManager.getInstance().addTimer(this.cooldownTimer);
					if (millis <= 0L) {
						this.expired = true;
					}

				}

				this.tip = ExchangeActivityView.activityImagePaths[groupIndex];

				// Timed entries are always available and enabled; the return skips the daily rules
				// below.
				this.available = true;
				this.enabled = this.available;
				return;
			}

			// On the daily path the start value is read as hours.
			this.publishTime = (ExchangeActivityView.activityStartTimes[groupIndex] * 3600000L);
			if (this.publishTime > 0L)
			{
				// Time already elapsed since the start of the current day
				long remain = GameData.getServerTime() - CommonUtil.startOfDay(GameData.getServerTime());
				long openDate = GameData.getOpenDays() - 1;
				// Example: start 48 h gives 172,800,000; open days 2 make openDate 1 and subtract
				// 86,400,000; 10 h into the day subtracts 36,000,000, leaving 50,400,000 ms (14 h)
				// to the cooldown.
				long millis = this.publishTime - openDate * 24L * 3600000L - remain;
				this.cooldownTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), millis, new DailyResetCallback(this, exchangeView));
				DialogManager.getInstance().addTimer(this.cooldownTimer);
				if (millis <= 0L) {
					this.expired = true;
				}
				this.available = true;
				// Using openDate - 1 adds one more day, so with the same numbers the reset
				// countdown is 136,800,000 ms (38 h), always 24 h after the cooldown.
				millis = this.publishTime - (openDate - 1L) * 24L * 3600000L - remain;
				this.resetTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), millis, new ResetCallback(this, exchangeView));
				DialogManager.getInstance().addTimer(this.resetTimer);
				if (millis <= 0L)
					this.available = false;
			}
			// In server zone 1 the STATE_C activity is never available.
			if ((CardFaceValueRequest.serverZone == 1) && (this.activityId == exchangeView.STATE_C))
				this.available = false;
			// enabled takes its value here, before STATE_B is forced available, so a STATE_B entry
			// can be available but not enabled.
			this.enabled = this.available;

			if (this.activityId == exchangeView.STATE_B) {
				this.available = true;
			}
			// With no publish time all gating is lifted: available, enabled and not expired.
			if (this.publishTime <= 0L) {
				this.available = true;
				this.enabled = this.available;
				this.expired = false;
			}
			// In server zone 1 STATE_B stays visible as available but is disabled.
			if ((CardFaceValueRequest.serverZone == 1) && (this.activityId == exchangeView.STATE_B))
				this.enabled = false;
		}
	}

	/**
	 * Resets only the list data and sprite; id, name, tip, flags and timers keep their values.
	 */
	public void clearData()
	{
		this.requirements = null;
		this.descriptions = null;
		this.counts = null;
		this.costs = null;
		this.rewards = ((int[][][])null);
		this.cooldowns = null;
		this.label = null;
		this.progress = null;
		this.claimed = null;

		this.sprite = null;
	}
}
