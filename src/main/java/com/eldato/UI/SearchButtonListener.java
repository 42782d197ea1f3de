/*
 * Touch handler for the menu's search icon. A down or move shows the icon pressed. On release it
 * unpresses the icon, shows a loading indicator, and replaces the owner screen's cameraView with a
 * new PhotoListView. It then records searchMode as the current mode and switches the screen to
 * STATE_CAMERA. It returns true for every action.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;

class SearchButtonListener implements TouchListener {

	final PhotoSearchMenu owner;

	SearchButtonListener(PhotoSearchMenu photoSearchMenu) {
		owner = photoSearchMenu;
	}

	@Override
	public boolean onTouch(Widget widget, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			owner.searchButton.setPressed(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			owner.searchButton.setPressed(false);

			App.getInstance().getLoadingIndicator().show("加载中");

			owner.owner.cameraView = null;

			owner.owner.cameraView = new PhotoListView(owner.owner,
					owner.getContext());

			owner.currentMode = owner.searchMode;

			owner.owner.state = owner.owner.STATE_CAMERA;

		}
		return true;
	}
}
