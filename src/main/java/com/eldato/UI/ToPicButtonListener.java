/*
 * Touch handler for the menu's scan icon. A down or move shows the icon pressed. On release it
 * unpresses the icon, shows a loading indicator, and replaces the owner screen's cameraView with a
 * new PhotoView. It then records toPicMode as the current mode, switches the screen to
 * STATE_CAMERA and logs the end. It returns true for every action.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;

class ToPicButtonListener implements TouchListener {

	final PhotoSearchMenu owner;

	ToPicButtonListener(PhotoSearchMenu photoSearchMenu) {
		owner = photoSearchMenu;
	}

	@Override
	public boolean onTouch(Widget widget, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			owner.scanButton.setPressed(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			owner.scanButton.setPressed(false);

			App.getInstance().getLoadingIndicator().show("加载中");

			owner.owner.cameraView = null;

			owner.owner.cameraView = new PhotoView(owner.owner,
					owner.getContext());

			owner.currentMode = owner.toPicMode;

			owner.owner.state = owner.owner.STATE_CAMERA;

			DebugLog.verbose(FlowerPhotoScreen.TAG, "view == glbutton_toPic 结束");

		}
		return true;
	}
}
