/*
 * Lists past battles as rows, each with a background, a win or loss label for both sides, two
 * numbers and a watch-battle button. records holds two numbers per row, so the row count is
 * records.length / 2, and winFlags[i] decides which side gets the win label. Only five buttons
 * exist: draw positions and shows one for each of the first five rows, and button n requests bout
 * data n through its click and confirm classes. Touches are offered to the five buttons in order.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

//回放面板, 最多显示5个回放按钮
class RecordListPanel extends Widget {
	
	final CrossServerContestView screen;
	
	/**
	 * Set from the constructor: offsetX from widthPadding, offsetY from xPadding, scrollY and
	 * padding from the next two ints. In draw all four only shift x positions.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	private int scrollY = 0;
	private int padding = 0;
	
	/**
	 * Two numbers per row, left at 2i and right at 2i+1; winFlags needs at least records.length /
	 * 2 entries.
	 */
	private int[] records;
	private boolean[] winFlags;
		
	private Button2 replayButton1;	
	private Button2 replayButton2;	
	private Button2 replayButton3;
	private Button2 replayButton4;
	private Button2 replayButton5;
	
	/**
	 * The same five buttons, indexed by row, so draw can place button i on row i.
	 */
	private Button2[] replayButtons = new Button2[5];

	public RecordListPanel(CrossServerContestView screen, Context context, int xPadding, int widthPadding, int scrollY, int leftReserve, int[] values1,
			boolean[] values2) {
		super(context);
		
		this.screen = screen;
		
		// Height is 20 plus 19 per record value, which is 38 per row; e.g. 6 values (3 rows) give
		// 20 + 114 = 134.
		setSize(230, 20 + values1.length * 38 / 2);
		
		offsetX = widthPadding;
		offsetY = xPadding;
		this.scrollY = scrollY;
		padding = leftReserve;

		records = values1;
		winFlags = values2;
		
		// The first button is built directly and the rest through CommonUtil.createSizedButton;
		// all start hidden until draw shows them.
		replayButton1 = new Button2(getAppContext());
		replayButton1.setNormalImage(screen.watchBattleTextUnderlined);
		replayButton1.setPressedImage(screen.watchBattleText);
		replayButton1.setVisible(false);
		replayButton1.setClickListener(new ReplayOneClick(this, screen));
		
		replayButton2 = CommonUtil.createSizedButton(getAppContext(), replayButton2, "", screen.watchBattleTextUnderlined, screen.watchBattleText);
		replayButton2.setVisible(false);
		replayButton2.setClickListener(new ReplayTwoClick(this, screen));
		
		replayButton3 = CommonUtil.createSizedButton(getAppContext(), replayButton3, "", screen.watchBattleTextUnderlined, screen.watchBattleText);
		replayButton3.setVisible(false);
		replayButton3.setClickListener(new ReplayThreeClick(this, screen));
		
		replayButton4 = CommonUtil.createSizedButton(getAppContext(), replayButton4, "", screen.watchBattleTextUnderlined, screen.watchBattleText);
		replayButton4.setVisible(false);
		replayButton4.setClickListener(new ReplayFourClick(this, screen));
		
		replayButton5 = CommonUtil.createSizedButton(getAppContext(), replayButton5, "", screen.watchBattleTextUnderlined, screen.watchBattleText);
		replayButton5.setVisible(false);
		replayButton5.setClickListener(new ReplayFiveClick(this, screen));
		
		replayButtons[0] = replayButton1;
		replayButtons[1] = replayButton2;
		replayButtons[2] = replayButton3;
		replayButtons[3] = replayButton4;
		replayButtons[4] = replayButton5;
	}

	@Override
	public void close() {
		
	}
	
	@Override
	public void draw(GL10 gl) {		
		// Rows start 20 px below the panel top, and everything moves left by offsetY.
		int _t = getScreenY() + 20;
		int _l = getScreenX() - offsetY;				
		
		int wx = 100;
		// Left label x is _l + 100 + offsetX - padding and right label x is _l + 412 - offsetX -
		// scrollY; with _l 0, offsetX 10, padding 5 and scrollY 0 that gives 105 and 402.
		wx += _l + offsetX - padding;
		
		int wy = _t + 10;
		
		int bx = 0;
		bx += _l + 245;
		int by = 0;	
		
		int bx2 = 0;
		bx2 += _l - offsetX - scrollY;
		bx2 += 412;
		
		int i = 0;
		// Integer division drops an odd trailing value, and a null records draws nothing.
		for (i = 0; records != null && i < records.length / 2; i++) {			
			screen.panelBgImage.drawAt(gl, _l + 151, _t + i * 38, 20);			
			if (winFlags[i]){
				Graphics.get(gl).drawString(gl, "胜利", wx, wy + i * 38, 17, screen.paint);
				Graphics.get(gl).drawString(gl, "失败", bx2, wy + i * 38, 17, screen.paint);
			} else {
				Graphics.get(gl).drawString(gl, "失败", wx, wy + i * 38, 17, screen.paint);
				Graphics.get(gl).drawString(gl, "胜利", bx2, wy + i * 38, 17, screen.paint);
			}				
			
			Graphics.get(gl).drawNumber(gl, records[i * 2], _l + 156, _t + i * 38, screen.numberImage, screen.numberWidth, screen.numberHeight, 0, GameUtil.numberStyle(1), 20);
			
			// Rows past the fifth get no button because only five exist; by stays 0, so each
			// button sits on its row's label line.
			if(i < 5){
				replayButtons[i].setPosition(bx - replayButton1.getWidgetWidth() / 2, by + i * 38 + wy);
				replayButtons[i].setVisible(true);
				replayButtons[i].draw(gl);
			}
			
			Graphics.get(gl).drawNumber(gl, records[i * 2 + 1], _l + 346, _t + i * 38, screen.numberImage, screen.numberWidth, screen.numberHeight, 0, GameUtil.numberStyle(0), 24);
		}
	}
	
	@Override
	public boolean onTouch(MotionEvent event) {				
		// Each button gets the event in turn until one consumes it; there is no panel bounds test
		// here, unlike BattleResultPanel.
		if(replayButton1 != null){			
			if(replayButton1.onTouch(event))
				return true;
		}			
		if(replayButton2 != null){
			if(replayButton2.onTouch(event))
				return true;
		}	
		if(replayButton3 != null){
			if(replayButton3.onTouch(event))
				return true;
		}	
		if(replayButton4 != null){
			if(replayButton4.onTouch(event))
				return true;
		}	
		if(replayButton5 != null){
			if(replayButton5.onTouch(event))
				return true;
		}		
		return false;		
	}

	@Override
	public void update() {
		
	}
}
