package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;

import java.util.Objects;

/**
 * The three moments of the faction event (降妖除魔) that the player is told of: sign-up opens
 * (start), the event opens, the event ends. Each countdown is registered once and restarted when
 * it is set again.
 */
public class FactionEventTimer {
	private static final String[] NOTICES = {
		"帮派活动<0xff9afc00>降妖除魔</>开始报名了，快去报名吧！",
		"帮派活动<0xff9afc00>降妖除魔</>开始了，快去召集帮众助您一臂之力吧。",
		"帮派活动<0xff9afc00>降妖除魔</>已结束。",
	};
	private static final Countdown[] timers = new Countdown[3];

	public static void setStartCountdown(long duration) {
		set(0, duration);
	}

	public static void setOpenCountdown(long duration) {
		set(1, duration);
	}

	public static void setEndCountdown(long duration) {
		set(2, duration);
	}

	private static void set(int stage, long duration) {
		if (timers[stage] == null) {
			timers[stage] = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), duration, new StageListener(stage));
			DialogManager.getInstance().add(timers[stage]);
		} else {
			timers[stage].reset(duration);
		}
	}

	/** One moment reached: its notice goes to the faction module (46). */
	static class StageListener implements ActionCallback {
		final int stage;

		StageListener(int stage) {
			this.stage = stage;
		}

		@Override
		public void onCallback(int id, String param) {
			MessageManager2.getInstance().addNoticeSimple("帮派降妖除魔", NOTICES[stage], 46, GameData.getServerTime(),
					MessageManager2.TYPE_PRIVATE);
		}
	}
}
