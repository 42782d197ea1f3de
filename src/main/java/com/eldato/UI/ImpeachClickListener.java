/*
 * Handles the impeach button. It measures the time since member.score on the server clock. After
 * at least three whole days it shows a confirmation that calls ImpeachConfirmListener; otherwise
 * it shows an info box.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.RankEntry;

class ImpeachClickListener implements ClickListener{

	final ActivityPanel2 owner;
	final RankEntry member;
	final GuildLeaderRowWidget row;
	
	ImpeachClickListener(GuildLeaderRowWidget row, final ActivityPanel2 owner, final RankEntry member) {
		this.row = row;
		this.owner = owner;
		this.member = member;
	}
	
	@Override
	public boolean onClick(Widget sender) {
		long current = GameData.getServerTime();
		// whole hours since the leader was last online
		int temp = (int) ((current -member.score) / 1000 / 60 / 60);
		// Integer division rounds down, so 71 hours gives day 2 and the info box, while 72 hours
		// gives day 3.
		long day = temp / 24;
		
		if(day >= 3){
			String title = "弹劾";
			String text = "弹劾帮主“" + member.playerName + "”|需花费100金锭|是否确定？";
			MessageBox.showConfirm(title, text, new ImpeachConfirmListener(this), null);
		}else{
			String title = "提示";
			String text = "帮主连续三天不上线才能弹劾!";
			MessageBox.showInfo(title, text, null);
		}
		return true;
	}
	
}
