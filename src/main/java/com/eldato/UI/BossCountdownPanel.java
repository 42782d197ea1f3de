package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;

import java.util.Objects;

/**
 * The faction boss's cooldown: when it runs out the player is told the boss can be fought again.
 * The countdown is registered once and restarted when it is set again.
 */
public class BossCountdownPanel {
	private static Countdown timer;

	public static void setCountdown(long duration) {
		if (timer == null) {
			timer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), duration, new ActionCallback() {
				@Override
				public void onCallback(int id, String param) {
					MessageManager2.getInstance().addNoticeSimple("帮派BOSS", "<0xff9afc00>帮派BOSS</>又可以挑战了，快去召集帮众吧！", 46,
							GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
				}
			});
			DialogManager.getInstance().add(timer);
		} else {
			timer.reset(duration);
		}
	}
}
