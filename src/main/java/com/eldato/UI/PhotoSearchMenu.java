/*
 * A popup over the flower photo screen with a search icon button, a scan icon button and a close
 * button. draw centres the jhBg03 background on the screen and lays out the buttons from its
 * top-left corner, creating them on the first draw. The icon buttons' touch listeners switch the
 * owner to its camera state with a new view. The constructor sets no context or owner, so owner
 * and margin must be set before the first draw.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

class PhotoSearchMenu extends Widget implements ClickListener {

	private Button2 closeButton;

	IconButton searchButton;

	IconButton scanButton;

	FlowerPhotoScreen owner;

	/**
	 * Gap between the background edge, the buttons and their labels.
	 */
	int margin;

	/**
	 * Set by the icon buttons' listeners to toPicMode or searchMode.
	 */
	int currentMode;

	int toPicMode;

	int searchMode;

	protected PhotoSearchMenu() {
		super(null);
	}

	@Override
	public void draw(GL10 gl) {

		initButtons();

		// 背景
		owner.jhBg03.draw(gl, owner.screenWidth / 2, owner.screenHeight / 2,
				3);

		// Example: on an 800x480 screen with a 400x300 background, the origin is (200, 90).
		originX = owner.screenWidth / 2 - owner.jhBg03.getWidth() / 2;
		originY = owner.screenHeight / 2 - owner.jhBg03.getHeight() / 2;

		int x = originX + margin;
		int y = originY + margin;

		searchButton.setPosition(x, y);

		searchButton.draw(gl);

		int textX = x + searchButton.getWidth() + margin / 2;
		int textY = y + searchButton.getHeight() / 2;

		Graphics.getInstance(gl).drawText(gl, "目录查找", textX, textY,
				owner.glTextWidth, owner.glTextHeight, 1, 6, owner.textPaint);

		x = originX + margin;
		// The scan row sits one button height plus margin below the search row.
		y = y + margin + searchButton.getHeight();

		scanButton.setPosition(x, y);

		scanButton.draw(gl);

		textX = x + scanButton.getWidth() + margin / 2;
		textY = y + scanButton.getHeight() / 2;

		Graphics.getInstance(gl).drawText(gl, "全盘扫描", textX, textY,
				owner.glTextWidth, owner.glTextHeight, 1, 6, owner.textPaint);

		// Places the close button flush with the background's top-right corner.
		closeButton.setPosition(
				originX + owner.jhBg03.getWidth() - closeButton.getWidth(),
				originY);

		closeButton.draw(gl);
	}

	private void initButtons() {
		// All three buttons are created together, guarded by closeButton alone.
		if (closeButton == null) {
			closeButton = new Button2(getContext());
			closeButton.setPressedImage(owner.closeImagePressed);
			closeButton.setNormalImage(owner.closeImage);
			closeButton.setClickListener(this);

			searchButton = CommonUtil.createFlexibleListView(getContext(),
					searchButton, owner.folderListIcon);

			searchButton.setTouchListener(new SearchButtonListener(this));

			scanButton = CommonUtil.createFlexibleListView(getContext(),
					scanButton, owner.photoListIcon);

			scanButton.setTouchListener(new ToPicButtonListener(this));
		}

	}

	private int originX;

	private int originY;

	@Override
	public void onEnter() {

	}

	@Override
	public boolean onTouch(MotionEvent event) {

		// The close, search and scan buttons get the event in that order, and the first to take it
		// ends the chain; if none does, both icons are unpressed.
		if (closeButton != null && closeButton.onTouch(event)) {

		} else

		if (searchButton != null && searchButton.onTouch(event)) {

		} else if (scanButton != null && scanButton.onTouch(event)) {

		} else if (searchButton != null && scanButton != null) {

			searchButton.setPressed(false);
			scanButton.setPressed(false);

		}

		// Returns true in every case, so no touch passes through the menu.
		return true;
	}

	@Override
	public void close() {

		// Closing only clears the owner's searchMenuShown flag.
		owner.searchMenuShown = false;

	}

	@Override
	public boolean onClick(Widget widget) {

		if (widget == closeButton) {
			close();
		}

		return true;
	}
}
