/*
 * Draws one cross-server battle result row: the screen role's name, a win or loss phrase with the
 * opponent name from texts[1], the score change on a second line, and a watch-battle button at the
 * right edge. texts[3] equal to 1 picks the win branch (+5), any other number the loss branch
 * (-10). The underlined and plain watch-battle text images are built once and cached on the shared
 * screen, so later panels reuse them. Touches inside the row go to the button, whose click opens a
 * replay confirmation.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

//显示对战结果
class BattleResultPanel extends Widget{
	
	final CrossServerContestView screen;
	
	private Button2 replayButton;
	
	/**
	 * Result fields from the server: index 1 is the opponent name, 3 the win flag, and 4 the
	 * battle id that ReplayConfirmCallback reads through the same array.
	 */
	private String[] texts = null;
	int rowHeight = 55;
	
	public BattleResultPanel(CrossServerContestView screen, Context context, String[] values){		
		super(context);		
		this.screen = screen;
		
		texts = values;
		
		setSize(240, rowHeight);		
				
		// Only the first panel builds the images; underline and colour are reset afterwards
		// because the paint belongs to the screen and is shared by every draw.
		if (screen.watchBattleTextUnderlined == null) {
			screen.paint.setUnderlineText(true);
			screen.paint.setColor(-15162903);
			screen.watchBattleTextUnderlined = Graphics.createTextImage("观看战斗", screen.paint, -CrossServerContestView.getImageSize());
			screen.paint.setColor(-3795681);
			screen.watchBattleText = Graphics.createTextImage("观看战斗", screen.paint, -CrossServerContestView.getImageSize());
			screen.paint.setColor(-1);
			screen.paint.setUnderlineText(false);
		}
		
		replayButton = new Button2(getAppContext());
		replayButton.setNormalImage(screen.watchBattleTextUnderlined);
		replayButton.setPressedImage(screen.watchBattleText);
		replayButton.setClickListener(new ReplayConfirmClick(this, screen, values));		
	}

	@Override
	public void close() {
		
	}

	@Override
	public void draw(GL10 gl) {		
		int _l = getScreenX();
		int _t = getScreenY();
		
		screen.paint.setColor(-1);
		
		Graphics.get(gl).drawString(gl, screen.role.name, getScreenX(), _t, 20, screen.paint);
		
		// texts needs at least four entries, and parseInt throws if texts[3] is not numeric.
		if (Integer.parseInt(texts[3]) == 1) {
			screen.paint.setColor(-65536);			
			Graphics.get(gl).drawString(gl, "战胜了", _l + getWidgetWidth() / 2, _t, 17, screen.paint);
			
			screen.paint.setColor(-1);			
			Graphics.get(gl).drawString(gl, texts[1], _l + getWidgetWidth(), _t, 24, screen.paint);
			
			screen.paint.setColor(-1581036);			
			Graphics.get(gl).drawString(gl, "积分" + "+5", getScreenX(), _t + 25, 20, screen.paint);
		} else {
			screen.paint.setColor(-5667451);			
			Graphics.get(gl).drawString(gl, "惜败于", _l + getWidgetWidth() / 2, _t, 17, screen.paint);
			
			screen.paint.setColor(-1);			
			Graphics.get(gl).drawString(gl, texts[1], _l + getWidgetWidth(), _t, 24, screen.paint);
			
			screen.paint.setColor(-1581036);			
			Graphics.get(gl).drawString(gl, "积分" + "-10", getScreenX(), _t + 25, 20, screen.paint);
		}		
		screen.paint.setColor(-1);		
		// Repositioned each frame so the button follows the panel: right-aligned and 25 px below
		// the top, on the score line.
		replayButton.setPosition(getScreenX() + getWidgetWidth() - replayButton.getWidgetWidth(), _t + 25);
		replayButton.draw(gl);		
	}
	
	@Override
	public boolean onTouch(MotionEvent event) {
		
		// A zero-size point test against the panel bounds, so touches outside the row never reach
		// the button.
		if (GameUtil.intersects((int) event.getX(),
				(int) event.getY(), 0, 0, getScreenX(), getScreenY(), getWidgetWidth(), getWidgetHeight())) {

			if (replayButton != null) {
				if (replayButton.onTouch(event))
					return true;
			}
		}
		return false;
	}

	@Override
	public void update() {
		
	}
}
