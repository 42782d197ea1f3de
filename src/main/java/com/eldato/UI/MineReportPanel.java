/*
 * Lists the owner's helperRoles reports as wrapped sentences and turns taps on them into requests.
 * The sentence for each report depends on loot: 1 says the player was driven off the land, and any
 * other value says the raider was beaten back. On the first line, the time is drawn in green and
 * the raider's name in red. Later lines add a cyan link label, and for loot 1 a red label at the
 * right edge. Touches map to fixed-height row bands, and an action runs on UP only if DOWN was on
 * the same row.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.eldato.engine.GameUtil;

import javax.microedition.khronos.opengles.GL10;

final class MineReportPanel extends Widget {
	private int pressedIndex;
	private int curAreaBossIndex;
	final MineBattleScreen owner;
	
	public MineReportPanel(final MineBattleScreen mineBattleScreen, final Context context) {
		super(context);
		
		pressedIndex = -1;
		curAreaBossIndex = -1;
		this.owner = mineBattleScreen;
		
		this.setSize(270, 176);
	}

	@Override
	public void close() {
		
	}

	@Override
	public void draw(final GL10 gl) {
		int x = getX() + 4;
		int y = getY() + 2;
		
		if(owner.helperRoles != null){
			// The height assumes two text lines per report plus 9 px of spacing. For example, 3
			// reports with a text height of 20 give 3 * 46 + 3 * 3 = 147.
			setSize(270, owner.helperRoles.length * (GameUtil.getTextHeight(owner.paint) * 2 + 6) + owner.helperRoles.length * 3);
		}
		
		owner.paint.setColor(Color.BLACK);
		
		for (int i = 0; owner.helperRoles != null && i < owner.helperRoles.length; i++) {
			if(owner.helperRoles[i] != null){
				String content = null;
				
				if(owner.helperRoles[i].loot == 1){
					content = owner.formatTime(owner.helperRoles[i].timestamp) + "，" + owner.helperRoles[i].playerName + "抢占了您在" + owner.getAreaName(owner.helperRoles[i].landType) + "的福地,您被赶跑了!";
				}else{
					content = owner.formatTime(owner.helperRoles[i].timestamp) + "，" + owner.helperRoles[i].playerName + "来抢占您在" + owner.getAreaName(owner.helperRoles[i].landType) + "的福地,被您灰头土脸的打跑了!";
				}
				
				int sentenceWidth = GameUtil.getTextWidth(owner.paint, content);
				String[] contents = GameUtil.splitText(owner.paint, content, getWidth() - 4);
				
				for (int j = 0; contents != null && j < contents.length; j++) {
					if(contents[j] != null ){
						// The first line is drawn piece by piece with a running partX so the time
						// and name get their own colours. The rest of the line is drawn with the
						// time, comma and name removed, so they do not appear twice.
						if(j == 0){
							owner.paint.setColor(Color.GREEN);
							owner.graphics.drawText(gl, owner.formatTime(owner.helperRoles[i].timestamp), x, y, 20, owner.paint);
							
							int partX = x + GameUtil.getTextWidth(owner.paint, owner.formatTime(owner.helperRoles[i].timestamp));
							
							owner.paint.setColor(Color.BLACK);
							owner.graphics.drawText(gl, "，", partX, y, 20, owner.paint);
							
							partX += GameUtil.getTextWidth(owner.paint, "，");
							
							owner.paint.setColor(Color.RED);
							owner.graphics.drawText(gl, owner.helperRoles[i].playerName, partX, y, 20, owner.paint);
							
							partX += GameUtil.getTextWidth(owner.paint, owner.helperRoles[i].playerName);
							
							owner.paint.setColor(Color.BLACK);
							owner.graphics.drawText(gl, contents[j].replace(owner.formatTime(owner.helperRoles[i].timestamp) + "，" + owner.helperRoles[i].playerName, ""), partX, y, 20, owner.paint);
							
							partX += GameUtil.getTextWidth(owner.paint, contents[j].replace(owner.formatTime(owner.helperRoles[i].timestamp) + "，" + owner.helperRoles[i].playerName, ""));
						}else{
							owner.graphics.drawText(gl, contents[j], x, y, 20, owner.paint);
							
							// The link label starts 6 px after the end of the wrapped text.
							owner.graphics.drawText(gl, "查看战报", GameUtil.getTextWidth(owner.paint, contents[j]) + x + 6, y, 0xFF00E4E7, Color.BLACK, 20, owner.paint);
							
							if(owner.helperRoles[i].loot == 1){
								owner.graphics.drawText(gl, "追踪", getX() + getWidth() - 4, y, 0xFFD02727, Color.BLACK, 24, owner.paint);
							}
						}
						
						// Each line advances by the text height plus 3, and each report adds
						// another 3 after its last line.
						y += GameUtil.getTextHeight(owner.paint) + 3;
					}
				}
				
				y += 3;
			}
		}
	}

	@Override
	public void release() {
		
	}

	@Override
	public boolean onTouchEvent(final MotionEvent motion) {
		boolean processed = false;
		// Bands have a fixed height of two text heights plus 9, whatever the real line count. For
		// example, with text height 20, the first band spans y+2 to y+51 and the next starts 49 px
		// lower. Null reports take no band.
		int py = getY() + 2;
		int ph = GameUtil.getTextHeight(owner.paint) * 2 + py + 9;
		
		// Touches outside the panel return false, and any touch inside it returns true.
		if(GameUtil.isInRect((int)motion.getX(), (int)motion.getY(), 0, 0, getX(), getY(), getWidth(), getHeight())){
			for (int i = 0; owner.helperRoles != null && i < owner.helperRoles.length; i++) {
				if(owner.helperRoles[i] != null){
					if(motion.getY() >= py && motion.getY() <= ph){
						if (motion.getAction() == MotionEvent.ACTION_DOWN) {
							pressedIndex = i;
							processed = true;
						}else if(motion.getAction() == MotionEvent.ACTION_UP){
							// On an UP on the pressed row, the report's landId is stored as
							// selectedLandId. For loot 1, a tap in the left two-thirds sends a
							// query with raidResult, and a tap further right requests battle data
							// for that land and player. Other reports always send the query.
							if(pressedIndex == i){
								owner.selectedLandId = owner.helperRoles[i].landId;
								
								if(owner.helperRoles[i].loot == 1){
									//追踪
									if(motion.getX() <= getX() + getWidth() * 2 / 3){
										owner.sendQuery(owner.helperRoles[i].raidResult);
									}else{
										owner.requestBattleData(owner.selectedLandId, owner.helperRoles[i].playerName);
									}
								}else{
									owner.sendQuery(owner.helperRoles[i].raidResult);
								}
							}
									
							pressedIndex = -1;
						}
						
						processed = true;
						
						break;
					}
					
					py += GameUtil.getTextHeight(owner.paint) * 2 + 9;
					ph = GameUtil.getTextHeight(owner.paint) * 2 + py + 9;
				}
			}
			
			processed = true;
		}
		
		return processed;
	}
}
