/*
 * Decides what a tap on a kick button does by checking, in order, a guild-war time window, a
 * boss-activity window, and the player's role against the member's tier. A confirmation with
 * KickConfirmListener is shown only when both windows are clear and the role is higher than the
 * tier.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.RankEntry;
import com.eldato.XianMo_OL.ScheduledActivity;

class KickMemberClickListener implements ClickListener{

	final ActivityPanel2 owner;
	final RankEntry member;
	final int index;
	final GuildMemberRowWidget row;
	
	KickMemberClickListener(GuildMemberRowWidget row, final ActivityPanel2 owner, final RankEntry member, final int index) {
		this.row = row;
		this.owner = owner;
		this.member = member;
		this.index = index;
	}
	
	@Override
	public boolean onClick(Widget sender) {
		
		ScheduledActivity[] activities = GameData.getInstance().teamRoles[GameData.selfIndex].faction.levelInfos;
		ScheduledActivity activity = null;
		// If several entries have index 5, the last one is used. A null array leaves activity
		// null, which skips the boss check.
		for (int i = 0; activities != null && i < activities.length; i++) {
			if(activities[i].index == 5){
				activity = activities[i];
			}
		}
		// The kick is blocked while the server time is inside EquipPanel's range, the panel's
		// guild has canKick set, and signupState is 1.
		if(EquipPanel.minState <= GameData.getServerTime() && GameData.getServerTime() <= EquipPanel.maxState 
				&& row.owner.guild != null && row.owner.guild.canKick && GameData.getInstance().teamRoles[GameData.selfIndex].faction.signupState == 1) {
			String title = "提示";
			String text = "帮战期间不允许剔除帮众";
			MessageBox.showInfo(title, text, null);
		} else {
			if(activity != null && activity.isAvailable() && BossMapScreen.bossWindowStart <= GameData.getServerTime() && GameData.getServerTime() <= BossMapScreen.bossWindowEnd) {
				String title = "提示";
				String text = "帮派BOSS活动期间不允许剔除帮众";
				MessageBox.showInfo(title, text, null);
			} else {
				// The comparison is strict, so a role equal to the member's tier is refused. For
				// example, role 1 cannot kick a tier 1 member.
				if(GameData.getInstance().teamRoles[GameData.selfIndex].faction.myRole > member.tier){
					String title = "踢出";
					String text = "踢出本派成员“" + member.playerName + "”|是否确定？";
					MessageBox.showConfirm(title, text, new KickConfirmListener(this), null);
				}else{
					String title = "提示";
					String text = "权限不够！";
					MessageBox.showInfo(title, text, null);
				}
				
				DebugLog.debug(ActivityPanel2.logTag, "必须要有提示！");
			}
		}
		// Every click is logged and reported as handled.
		DebugLog.debug(ActivityPanel2.logTag, "有点击剔除帮众按钮！");
		return true;
	}
	
}
