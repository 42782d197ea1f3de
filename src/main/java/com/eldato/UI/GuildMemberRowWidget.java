/*
 * Draws one paged row of guild members on an ActivityPanel2 and lets the user select it by
 * tapping, with an optional kick button and check box. The panel's mode sets the layout. Modes 5
 * and 7 drop the offline colouring and the position and last-seen columns, and they shift the
 * name, level, label and power columns right. Mode 4 is the only mode that draws the kick button
 * and check box, and it also narrows the tap area. Each row registers itself with the panel when
 * it is built. A completed tap sets owner.selectedIndex, and it also sets owner.pendingRefresh
 * unless the row is the player's own.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.RankEntry;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

class GuildMemberRowWidget extends Widget {

	final ActivityPanel2 owner;
	
	RankEntry member = null;
	
	/**
	 * This is the member's position in the whole list, and index % pageSize gives the row's slot
	 * on the current page.
	 */
	int index = 0;
	
	/**
	 * Holds the index recorded on an ACTION_DOWN inside this row, or -1. A tap counts only when
	 * the ACTION_UP lands in the same row.
	 */
	int pressedIndex = -1;
	
	Button2 kickButton;
	
	CheckBoxWidget checkBox;
	
	public GuildMemberRowWidget(ActivityPanel2 owner, Context context, RankEntry member, int index) {
		super(context);
		this.owner = owner;
		this.member = member;
		this.index = index;
		owner.addRow(this);
		// num is the smaller of pageSize and the panel's row count. For example, pageSize 8 with
		// 20 rows gives 8.
		int num = owner.rowWidgets.length > owner.pageSize ? owner.pageSize : owner.rowWidgets.length ;
		// Only rows whose index is below num join the check group. A check box is added to
		// owner.checkBoxes at most once.
		if(index < num && owner.checkGroup != null){
			if(this.checkBox != null){
				owner.checkGroup.add(this.checkBox);
				if(owner.checkBoxes != null && !owner.checkBoxes.contains(checkBox)){
					owner.checkBoxes.add(checkBox);
				}
			}
		}
		// no kick button on a viewed faction's rows, for the leader, or for yourself when your role is 1
		if(owner.mode != 5 && owner.mode != 7 && member.tier != 2 && (GameData.getInstance().teamRoles[GameData.selfIndex].faction.myRole != 1 || GameData.getInstance().teamRoles[GameData.selfIndex].getId() != member.playerId) && kickButton == null){
			// This runs only when the conditions above hold. The listener keeps this row, the
			// member and the index, which it needs when the kick is confirmed.
			kickButton  = new Button2(getContext());
			kickButton.setNormalImage(owner.buttonSkin);
			kickButton.setPressedImage(owner.buttonSkinAlt);
			kickButton.setClickListener(new KickMemberClickListener(this, owner, member, index));
		}
		if(owner.rowBg != null){
			setSize(owner.rowBg.getWidth(), owner.rowBg.getHeight());
		}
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
		int topPos = getY() + 78;
		int height = owner.rowBg.getHeight() / 2;
		// Each row moves down by its page slot times the background height plus a 3-pixel gap.
		// With a 40-pixel background and pageSize 8, index 10 is slot 2 and is drawn 86 pixels
		// lower.
		owner.rowBg.draw(gl, leftPos, topPos + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 20);
		if(owner.mode != 5 && owner.mode != 7){
			if(!member.online){
				owner.paint.setColor(0xFFA9A8A7);
			}
		}
		if(owner.mode != 5 && owner.mode != 7){
			// stars indexes rankIcons starting from 1, so 0 means no icon. When there is an icon,
			// the name is drawn further left and with anchor 6.
			if(member.stars > 0 && owner.rankIcons[member.stars - 1] != null){
				owner.rankIcons[member.stars - 1].draw(gl, leftPos + 5, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 6);
				Graphics.getInstance(gl).drawText(gl, member.playerName, leftPos + 30, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 6, owner.paint);
			}else{
				Graphics.getInstance(gl).drawText(gl, member.playerName, leftPos + 50, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
			}
			Graphics.getInstance(gl).drawText(gl, "" + member.level, leftPos + 126, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
		}else{
			if(member.stars > 0 && owner.rankIcons[member.stars - 1] != null){
				owner.rankIcons[member.stars - 1].draw(gl, leftPos + 10, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 6);
				Graphics.getInstance(gl).drawText(gl, member.playerName, leftPos + 80, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
			}else{
				Graphics.getInstance(gl).drawText(gl, member.playerName, leftPos + 80, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
			}
			Graphics.getInstance(gl).drawText(gl, "" + member.level, leftPos + 174, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
		}
		String zhiWei = "";
		if(member.tier == 0){
			zhiWei = "帮众";
		}else if(member.tier == 1){
			zhiWei = "副帮主";
		}else if(member.tier == 2){
			zhiWei = "帮主";
		}
		// The label and power are drawn in mode 2, and in mode 4 when the player's role is 1.
		// Modes 5 and 7 draw them at shifted offsets, and all other modes skip this block.
		if(owner.mode == 2 || (owner.mode == 4 && GameData.getInstance().teamRoles[GameData.selfIndex].faction.myRole == 1)){
			Graphics.getInstance(gl).drawText(gl, zhiWei, leftPos + 189, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
			Graphics.getInstance(gl).drawText(gl, "" + member.power, leftPos + 263, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
		}else if(owner.mode == 5 || owner.mode == 7){
			Graphics.getInstance(gl).drawText(gl, zhiWei, leftPos + 270, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
			Graphics.getInstance(gl).drawText(gl, "" + member.power, leftPos + 355, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
		}
		// Mode 4 always draws power here. For role 2, the check box takes the label's place, or a
		// fixed label is drawn when there is no check box.
		if(owner.mode == 4){
			if(GameData.getInstance().teamRoles[GameData.selfIndex].faction.myRole == 2){
				if(checkBox != null){
					checkBox.setPosition(leftPos + 159, topPos - 16 + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3));
					checkBox.draw(gl);
				}else{
					Graphics.getInstance(gl).drawText(gl, "帮主", leftPos + 189, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
				}
			}
			Graphics.getInstance(gl).drawText(gl, "" + member.power, leftPos + 263, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
			if(kickButton != null) {
				// The kick button is lined up 8 pixels inside the row's right edge and shifted
				// down by the same page-slot offset.
				kickButton.setPosition(owner.rowBg.getWidth() + leftPos - kickButton.getWidth() - 8, topPos + height/2 + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3));
				kickButton.draw(gl);
			}
		}
		// The position and last-seen columns, which use the same relative-time rule as the leader
		// row, appear only outside modes 5 and 7.
		if(owner.mode != 5 && owner.mode != 7){
			Graphics.getInstance(gl).drawText(gl, "" + member.position, leftPos + 336, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
			String onlineText = member.online ? "在线" : CommonUtil.formatRelativeTime(GameData.getServerTime() - member.score);
			Graphics.getInstance(gl).drawText(gl, onlineText, leftPos + 404, topPos + height + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3), 3, owner.paint);
		}
		// Puts the shared paint back to white so the grey for offline members does not spill into
		// later widgets.
		owner.paint.setColor(0xFFFFFFFF);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consume = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
		// In mode 4 the kick button gets the event first, then the check box. The row tap is
		// handled only if neither of them takes the event.
		if(owner.mode == 4){
			if(kickButton != null && kickButton.onTouchEvent(event)){
				
				consume = true;
			}else if(checkBox != null && checkBox.onTouchEvent(event)){
				// When a check box takes the event, every other box in owner.checkBoxes is
				// unchecked, so the boxes act as a single choice.
				if(owner.checkBoxes != null){
					for (int i = 0; i < owner.checkBoxes.size(); i++) {
						if(owner.checkBoxes.get(i) != checkBox){
							((CheckBoxWidget)owner.checkBoxes.get(i)).setChecked(false);
						}
					}
				}
				consume = true;
			}else{
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					pressedIndex = -1;
					// The hit box leaves out the rightmost 40 pixels, next to the kick button.
					// Vertically it uses the same page slot and 78-pixel offset as draw.
					if(getX() <= x && getX() + getWidth() - 40 >= x &&
							getY() + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3) + 78 <= y &&
							getY() + getHeight() + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3) + 78 >= y) {
						pressedIndex = index;
					}
					break;
				case MotionEvent.ACTION_UP:
					if(getX() <= x && getX() + getWidth() - 40 >= x &&
							getY() + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3) + 78 <= y &&
							getY() + getHeight() + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3) + 78 >= y) {
						if(pressedIndex == index){
							owner.selectedIndex = index;
							// Selecting your own row changes selectedIndex but leaves
							// pendingRefresh unset.
							if(owner.rowWidgets[owner.selectedIndex].member.playerId != GameData.getInstance().teamRoles[GameData.selfIndex].getId()){
								owner.pendingRefresh = true;
							}
						}
					}
					break;
				}
			}
		}else{
			// Outside mode 4 the whole row width counts as a hit.
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				pressedIndex = -1;
				if(getX() <= x && getX() + getWidth() >= x &&
						getY() + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3) + 78 <= y &&
						getY() + getHeight() + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3) + 78 >= y) {
					pressedIndex = index;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(getX() <= x && getX() + getWidth() >= x &&
						getY() + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3) + 78 <= y &&
						getY() + getHeight() + (index % owner.pageSize) * (owner.rowBg.getHeight() + 3) + 78 >= y) {
					if(pressedIndex == index){
						owner.selectedIndex = index;
						if(owner.rowWidgets[owner.selectedIndex].member.playerId != GameData.getInstance().teamRoles[GameData.selfIndex].getId()){
							owner.pendingRefresh = true;
						}
					}
				}
				break;
			}
		}
		// A plain row tap leaves consume false, so only the kick button or check box mark the
		// event as consumed.
		return consume;
	}
}
