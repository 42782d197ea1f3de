/*
 * Draws one paged row of a faction ranking on an ActivityPanel2 and selects it when tapped. The
 * row shows a rank number, with medals for the first three entries on page 1 or the panel's
 * localRank in localMode. After it come the faction name, leader name, level and member count out
 * of the maximum. A tap sets owner.clicked and owner.selectedIndex, and draw reads selectedIndex
 * to choose the highlighted background. A marker is added when this faction's id appears in the
 * player's faction joinedIds.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

class GuildSeatWidget extends Widget {

	final ActivityPanel2 owner;
	
	Faction member = null;
	
	/**
	 * Copied from the panel when the row is built, so later changes to owner.localMode do not
	 * affect this row.
	 */
	boolean localMode = false;
	
	int index = 0;
	
	public GuildSeatWidget(ActivityPanel2 owner, Context context, Faction member, int index) {
		super(context);
		this.owner = owner;
		this.member = member;
		this.index = index;
		this.localMode = owner.localMode;
		setSize(owner.rowBg.getWidth(), owner.rowBg.getHeight());
	}

	@Override
	public void onEnter() {
		
	}

	@Override
	public void close() {
		
	}

	@Override
	public void draw(GL10 gl) {
		int leftPos = getX() + 27;
		// Uses a 56-pixel top offset, and the hit test in onTouchEvent uses the same offset.
		int topPos = getY() + 56;
		int height = getHeight() / 2;
		if(owner.selectedIndex == index){
			owner.selectedRowBg.draw(gl, leftPos, topPos + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 20);
		}else{
			owner.rowBg.draw(gl, leftPos, topPos + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 20);
		}
		// Only the first three indexes on page 1 get the special rank display.
		if(index < 3 && owner.page == 1){
			if(localMode){
				Graphics.getInstance(gl).drawText(gl, "" + owner.localRank, leftPos + 31, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
			}else{
				owner.paint.setColor(0xFF000000);
				if(index == 0){
					owner.rankMedal1.draw(gl, leftPos + 31, topPos + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3) + height, 3);
				}else if(index == 1){
					owner.rankMedal2.draw(gl, leftPos + 31, topPos + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3) + height, 3);
				}else if(index == 2){
					owner.rankMedal3.draw(gl, leftPos + 31, topPos + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3) + height, 3);
				}
				// On page 1 the formula becomes index + 1, so the three medals carry the numbers 1
				// to 3 in black text.
				Graphics.getInstance(gl).drawText(gl, "" + ((owner.page - 1) * owner.pageSize + index + 1), leftPos + 31, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
			}
			owner.paint.setColor(0xFFFFFFFF);
		}else{
			// Other rows show (page - 1) * pageSize + index + 1. For example, page 2, pageSize 10
			// and index 4 give 15.
			Graphics.getInstance(gl).drawText(gl, "" + ((owner.page - 1) * owner.pageSize + index + 1), leftPos + 31, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
		}
		// For the top three on page 1, the name-to-count columns use a different colour, set back
		// to white after the member count.
		if(index < 3 && owner.page == 1){
			owner.paint.setColor(0xFFC8AC0D);
		}
		Graphics.getInstance(gl).drawText(gl, member.name, leftPos + 108, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
		Graphics.getInstance(gl).drawText(gl, member.leaderName, leftPos + 210, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
		Graphics.getInstance(gl).drawText(gl, "" + member.level, leftPos + 271, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
		Graphics.getInstance(gl).drawText(gl, "" + member.getMemberCount()+"/"+ member.getMaxMembers(), leftPos + 328, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 6, owner.paint);
		owner.paint.setColor(0xFFFFFFFF);
		
		// The marker is drawn once per matching id. A null or empty joinedIds draws none, and so
		// does a role without a faction.
		if (GameData.getInstance().teamRoles[GameData.selfIndex].faction == null)
			return;
		if(GameData.getInstance().teamRoles[GameData.selfIndex].faction.joinedIds!= null && GameData.getInstance().teamRoles[GameData.selfIndex].faction.joinedIds.length > 0){
			for (int i = 0; i < GameData.getInstance().teamRoles[GameData.selfIndex].faction.joinedIds.length; i++) {
				if(GameData.getInstance().teamRoles[GameData.selfIndex].faction.joinedIds[i] == member.id){
					owner.markerIcon.draw(gl, leftPos + 390, (index % owner.pageSize) * (owner.rowBg.getHeight() + 3) + height + topPos, 6);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Only ACTION_UP is tested, so a release inside the row is enough to select it. The
			// box uses the same page-slot shift and 56-pixel offset as draw.
			if(getX() <= x && getX() + getWidth() >= x &&
					getY() + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3) + 56 <= y &&
					getY() + getHeight() + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3) + 56 >= y) {
					owner.clicked = true;
					owner.selectedIndex = index;
					return true;
			}
			break;
		}
		return false;
	}

}
