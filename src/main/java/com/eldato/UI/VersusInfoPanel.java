package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

//对决列表双方英雄信息
class VersusInfoPanel extends Widget {
	
	final CrossServerContestView screen;
	
	/**
	 * Hero fields: 0 id, 1 name, 2 key for lookupLabel, 3 level, 4 profession code, 5 combat
	 * power.
	 */
	String[] heroA = null;
	String[] heroB = null;
	int leftX = 0;
	int rightX = 0;
	
	public VersusInfoPanel(CrossServerContestView screen, Context _context, String[] lf, String[] rf, int w, int lx, int rx){		
		super(_context);
		
		this.screen = screen;
		
		setSize(w, 94);	
		
		heroA = lf;
		heroB = rf;
		leftX = lx;
		rightX = rx;
	}

	@Override
	public void close() {
		
	}

	@Override
	public void draw(GL10 gl) {		
		int startY = 0;
		int startX = 0;
		
		startY = getScreenY();
		startX = getScreenX();
		
		screen.paint.setColor(-1);
		
		if (heroA != null && heroA.length >= 7) {
			Graphics.get(gl).drawString(gl, heroA[1], startX + leftX, startY, 17, screen.paint);
			Graphics.get(gl).drawString(gl, screen.lookupLabel(heroA[2]), startX + leftX, startY + 22, 17, screen.paint);
			// parseInt throws if field 4 is not numeric.
			Graphics.get(gl).drawString(gl, heroA[3] + "级" + (AttributeNames.getProfessionName(Integer.parseInt(heroA[4]))), startX + leftX, startY + 44, 17, screen.paint);
			Graphics.get(gl).drawString(gl, "战力：" + CommonUtil.formatChineseNumberSimple(GameUtil.parseValue(heroA[5])), startX + leftX, startY + 22 * 3, 17, screen.paint);
			String temp = "0";
			for(int i = 0; screen.rankRows != null && i < screen.rankRows.length; i++){
				if(GameUtil.parseId(screen.rankRows[i][0]) == GameUtil.parseId(heroA[0])){
					temp = screen.rankRows[i][6] + "万";
					// Worth is shown in units of 万; if digitCount reports more than four, temp
					// keeps its first count - 4 characters and gets 亿 appended, so a count of 6 on
					// "123456万" gives "12亿".
					if(CommonUtil.digitCount(GameUtil.parseValue(screen.rankRows[i][6])) > 4)
						temp = temp.substring(0, CommonUtil.digitCount(GameUtil.parseValue(screen.rankRows[i][6])) - 4) + "亿";
					break;
				}
			}
			Graphics.get(gl).drawString(gl, "身价：" + temp, startX + leftX, startY + 22 * 4, 17, screen.paint);
		}
		
		// Same steps for heroB, drawn at rightX.
		if (heroB != null && heroB.length >= 7) {
			Graphics.get(gl).drawString(gl, heroB[1], startX + rightX, startY, 17, screen.paint);
			Graphics.get(gl).drawString(gl, screen.lookupLabel(heroB[2]), startX + rightX, startY + 22, 17, screen.paint);
			Graphics.get(gl).drawString(gl, heroB[3] + "级" + (AttributeNames.getProfessionName(Integer.parseInt(heroB[4]))), startX + rightX, startY + 44, 17, screen.paint);
			Graphics.get(gl).drawString(gl, "战力：" + CommonUtil.formatChineseNumberSimple(GameUtil.parseValue(heroB[5])), startX + rightX, startY + 22 * 3, 17, screen.paint);
			String temp = "0";
			for(int i = 0; screen.rankRows != null && i < screen.rankRows.length; i++){
				if(GameUtil.parseId(screen.rankRows[i][0]) == GameUtil.parseId(heroB[0])){
					temp = screen.rankRows[i][6] + "万";
					if(CommonUtil.digitCount(GameUtil.parseValue(screen.rankRows[i][6])) > 4)
						temp = temp.substring(0, CommonUtil.digitCount(GameUtil.parseValue(screen.rankRows[i][6])) - 4) + "亿";
					break;
				}
			}
			Graphics.get(gl).drawString(gl, "身价：" + temp, startX + rightX, startY + 22 * 4, 17, screen.paint);
		}
		
	}
	
	@Override
	public void update() {
		
	}
}
