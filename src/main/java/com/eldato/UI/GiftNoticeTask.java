package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeManager;

import java.util.TimerTask;

class GiftNoticeTask extends TimerTask {

	final GiftInfo gift;

	GiftNoticeTask(GiftInfo giftinfo) {
		super();
		gift = giftinfo;
	}

	@Override
	public void run() {
		if (!GameData.getInstance().haveGifts) {
			GameData.getInstance().haveGifts = true;
			GiftMenu.refreshNpcIcon();
			NoticeManager.getInstance().addNoticeSimple("奖励领取", "您有新的奖励可领取，快前往<0xff9afc00>活动大使</>"
					+ "处点击<0xff9afc00>“奖励领取”</>进行查收吧！", 0, GameData.getServerTime(),
					NoticeManager.TYPE_PUBLIC);
		}
	}
}
