/*
 * Timer task that GiftInfo schedules for a gift's start time. When it runs and no gift is flagged
 * yet, it sets hasGift, refreshes the NPC icon and posts one public notice.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;

import java.util.TimerTask;

class GiftNoticeTask extends TimerTask {

	final GiftInfo gift;

	GiftNoticeTask(GiftInfo giftinfo) {
		super();
		gift = giftinfo;
	}

	@Override
	public void run() {
		if (!GameData.getInstance().hasGift) {
			GameData.getInstance().hasGift = true;
			GiftMenu.refreshNpcIcon();
			MessageManager2.getInstance().addNoticeSimple("奖励领取", "您有新的奖励可领取，快前往<0xff9afc00>活动大使</>"
					+ "处点击<0xff9afc00>“奖励领取”</>进行查收吧！", 0, GameData.getServerTime(),
					MessageManager2.TYPE_PUBLIC);
		}
	}
}
