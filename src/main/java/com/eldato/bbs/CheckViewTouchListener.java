/*
 * Touch listener that lets a view be dragged with the finger and snaps it back on release. Each
 * down records the time and the raw screen position. Each move shifts the view by the change since
 * the last event and then stores the new position, so the shift stays incremental: a down at x 200
 * followed by a move to 215 shifts the view 15 and stores 215. Up puts the view back at the bounds
 * saved in the CheckView.
 */
package com.eldato.bbs;

import android.view.MotionEvent;
import android.view.View;

class CheckViewTouchListener implements View.OnTouchListener {

	CheckViewTouchListener(CheckView checkview) {
		checkView = checkview;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			checkView.downTime = System.currentTimeMillis();
			checkView.downX = (int) event.getRawX();
			checkView.downY = (int) event.getRawY();
			// remember the original bounds on the first touch
			if (checkView.bottom == checkView.left
					&& checkView.bottom == checkView.right
					&& checkView.bottom == checkView.top) {
				// Four equal saved bounds are taken to mean nothing has been saved yet; once they
				// differ, later touches keep the first bounds.
				checkView.left = v.getLeft();
				checkView.right = v.getRight();
				checkView.top = v.getTop();
				checkView.bottom = v.getBottom();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			checkView.upTime = System.currentTimeMillis();
			// a short tap closes the view
			if (checkView.upTime - checkView.downTime < 100L) {
				// A press-to-release time under 100 ms, e.g. 80 ms, finishes the CheckView; the
				// view is still laid back out below.
				checkView.finish();
			}
			if (v != null)
				v.layout(checkView.left, checkView.top, checkView.right,
						checkView.bottom);

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int rawx = (int) event.getRawX();
			int rawy = (int) event.getRawY();
			int valueX = rawx - checkView.downX;
			int valueY = rawy - checkView.downY;
			if (v != null) {
				// Raw screen coordinates are used because the view itself moves, which would shift
				// any position measured relative to the view.
				v.layout(valueX + v.getLeft(), valueY + v.getTop(), valueX + v.getRight(), valueY + v.getBottom());
				checkView.downX = (int) event.getRawX();
				checkView.downY = (int) event.getRawY();
			}

		}
		// Returning true consumes every event, which keeps the move and up events coming after a
		// down.
		return true;
	}

	final CheckView checkView;
}
