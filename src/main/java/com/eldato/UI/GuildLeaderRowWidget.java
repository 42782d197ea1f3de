/*
 * Draws one fixed row for a single RankEntry on an ActivityPanel2, with a button whose clicks go
 * to ImpeachClickListener. The background, text paint and button skins all come from the owning
 * panel, so the panel must have loaded rowBg and paint before draw runs. The row itself never
 * takes a touch; it only passes events on to the button.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.RankEntry;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

class GuildLeaderRowWidget extends Widget {

	final ActivityPanel2 owner;
	RankEntry member = null;
	Button2 impeachButton;
	
	public GuildLeaderRowWidget(ActivityPanel2 owner, Context context, RankEntry member) {
		super(context);
		this.owner = owner;
		this.member = member;
		// Size follows the row background image when the panel has one; otherwise the widget keeps
		// its default size.
		if(owner.rowBg != null){
			setSize(owner.rowBg.getWidth(), owner.rowBg.getHeight());
		}
		if(impeachButton == null) {
			impeachButton = new Button2(getContext());
			impeachButton.setNormalImage(owner.buttonSkin);
			impeachButton.setPressedImage(owner.buttonSkinAlt);
			impeachButton.setClickListener(new ImpeachClickListener(this, owner, member));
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
		owner.rowBg.draw(gl, leftPos, topPos, 20);
		// Offline members are drawn in grey, and the paint is shared with the panel, so it is set
		// back to white at the end of draw.
		if(!member.online){
			owner.paint.setColor(0xFFA9A8A7);
		}
		Graphics.getInstance(gl).drawText(gl, member.playerName, leftPos + 50, topPos + height, 3, owner.paint);
		Graphics.getInstance(gl).drawText(gl, "" + member.level, leftPos + 126, topPos + height, 3, owner.paint);
		String zhiWei = "";
		// Tiers 0, 1 and 2 each pick a rank label, and any other tier draws an empty string.
		if(member.tier == 0){
			zhiWei = "帮众";
		}else if(member.tier == 1){
			zhiWei = "副帮主";
		}else if(member.tier == 2){
			zhiWei = "帮主";
		}
		Graphics.getInstance(gl).drawText(gl, zhiWei, leftPos + 189, topPos + height, 3, owner.paint);
		
		Graphics.getInstance(gl).drawText(gl, "" + member.power, leftPos + 263, topPos + height, 3, owner.paint);
		if(impeachButton != null) {
			// The button sits 8 pixels inside the right edge of the background: with getX() 0, a
			// 500-wide row and a 60-wide button, x is 500 + 27 - 60 - 8 = 459.
			impeachButton.setPosition(owner.rowBg.getWidth() + leftPos -impeachButton.getWidth() - 8, topPos + height/2);
			impeachButton.draw(gl);
		}
		
		Graphics.getInstance(gl).drawText(gl, "" + member.position, leftPos + 336, topPos + height, 3, owner.paint);
		// Offline rows show how long it has been since member.score on the server clock, formatted
		// by CommonUtil.formatRelativeTime.
		String onlineText = member.online ? "在线" : CommonUtil.formatRelativeTime(GameData.getServerTime() - member.score);
		Graphics.getInstance(gl).drawText(gl, onlineText, leftPos + 404, topPos + height, 3, owner.paint);
		owner.paint.setColor(0xFFFFFFFF);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Returns false whenever the button does not take the event.
		if(impeachButton != null) {
			if(impeachButton.onTouchEvent(event)){
				return true;
			}
		}
		return false;
	}
	
}
