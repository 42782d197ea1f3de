package com.eldato.UI;

import android.content.Context;

/**
 * The overlay over the camera picture of the photo screen; the screen draws it and gives it
 * touches while state is -1 (open).
 */
class FilterView extends Widget {
	int state = -1;

	FilterView(Context context) {
		super(context);
	}
}
