package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The account page of the settings panel: it shows the account's bind status as the server
 * reports it, and its close button goes back to the main settings page.
 */
class SubPanel extends Widget {
	final SettingsPanel panel;
	private String bindStatus;
	private Button2 closeButton;

	SubPanel(SettingsPanel panel) {
		super(panel.getOwner());
		this.panel = panel;
	}

	/** The status text of the bind status reply, or null while it is unknown. */
	void setBindStatus(String bindStatus) {
		this.bindStatus = bindStatus;
	}

	@Override
	public void draw(GL10 gl) {
		int w = Graphics.getScreenWidth() * 2 / 3;
		int h = Graphics.getScreenHeight() / 2;
		int x = (Graphics.getScreenWidth() - w) / 2;
		int y = (Graphics.getScreenHeight() - h) / 2;
		Graphics.get(gl).fillRect(gl, x, y, w, h, 0xe0202838);
		panel.paint.setColor(0xffffffff);
		Graphics.get(gl).drawString(gl, "帐号管理", x + w / 2, y + 10, 17, panel.paint);
		Graphics.get(gl).drawString(gl, bindStatus == null ? "正在获取绑定状态…" : bindStatus, x + 20, y + 50, 20, panel.paint);
		if (closeButton == null) {
			closeButton = new Button2(panel.getOwner());
			closeButton.setImage(panel.closeImage);
			closeButton.setPressedImage(panel.closePressImage);
			closeButton.setClickListener(new SubPanelCloseListener(panel));
		}
		closeButton.setPosition(x + w - closeButton.getWidth(), y);
		closeButton.draw(gl);
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		if (closeButton != null) {
			closeButton.onTouch(event);
		}
		// The page is modal: it takes every touch while it shows.
		return true;
	}
}
