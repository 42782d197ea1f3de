package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;

import java.util.Objects;

/**
 * The faction cleaning cooldown: once it ends, a notice tells the player that the faction can be
 * cleaned again.
 */
public class FactionCleanPanel {
	private static Countdown cooldown;

	/** Starts the cooldown, or restarts the one that runs; only one is ever registered. */
	public static void startCooldown(long duration) {
		if (cooldown == null) {
			cooldown = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), duration, new CleanCooldownListener());
			DialogManager.getInstance().add(cooldown);
			return;
		}
		cooldown.reset(duration);
	}

	/** End of the cleaning cooldown. */
	static class CleanCooldownListener implements ActionCallback {
		@Override
		public void onCallback(int id, String param) {
			MessageManager2.getInstance().addNoticeSimple("帮派打扫", "帮派打扫的冷却时间已到，可以再次打扫帮派了。", 46,
					GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
		}
	}
}
