package com.eldato.XianMo_OL;

import android.graphics.Paint;

import com.eldato.UI.Widget;
import com.eldato.engine.GameUtil;

/**
 * What the game view shows: the current screen (the login screen, then the scene a role is in),
 * the font its names are drawn with, and the level-up flags the HUD shows once.
 */
public class MainView {

	private static MainView instance;

	/** The screen drawn over the scene (the login screen before the game), given the touches first. */
	public Widget currentView;
	/** Font of the names drawn over the sprites. */
	public Paint font;
	public boolean leaderLevelUp;
	public boolean levelUpByTask;
	public boolean levelUpByBattle;
	public boolean levelUpBySitting;

	private MainView() {
		font = GameUtil.createPaint(Paint.Style.FILL);
	}

	public static MainView getInstance() {
		if (instance == null)
			instance = new MainView();
		return instance;
	}

	/** Shows the role's changed data (a level gained) on the screen over the scene. */
	public void refreshHud() {
		if (currentView != null)
			currentView.refresh();
	}
}
