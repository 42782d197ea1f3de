package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;

import java.util.Objects;

/**
 * The three phases of the faction war (帮战) the player is told of: the first round, the second
 * round and the final. Each countdown is registered once and restarted when it is set again.
 */
public class PhaseTimerPanel {
	private static final String[] NOTICES = {
		"<0xff9afc00>帮战</>第一轮开始了，快去查看对阵吧！",
		"<0xff9afc00>帮战</>第二轮开始了，快去查看对阵吧！",
		"<0xff9afc00>帮战</>决赛开始了，快去为本帮助威吧！",
	};
	private static final Countdown[] timers = new Countdown[3];

	public static void setFirstCountdown(long duration) {
		set(0, duration);
	}

	public static void setSecondCountdown(long duration) {
		set(1, duration);
	}

	public static void setFinalCountdown(long duration) {
		set(2, duration);
	}

	private static void set(int phase, long duration) {
		if (timers[phase] == null) {
			timers[phase] = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), duration, new PhaseListener(phase));
			DialogManager.getInstance().add(timers[phase]);
		} else {
			timers[phase].reset(duration);
		}
	}

	/** A phase began: its notice goes to the faction module (46). */
	static class PhaseListener implements ActionCallback {
		final int phase;

		PhaseListener(int phase) {
			this.phase = phase;
		}

		@Override
		public void onCallback(int id, String param) {
			MessageManager2.getInstance().addNoticeSimple("帮战", NOTICES[phase], 46, GameData.getServerTime(),
					MessageManager2.TYPE_PRIVATE);
		}
	}
}
