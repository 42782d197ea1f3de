/*
 * Draws one page of three elite copies from the panel's shared arrays and handles taps on them.
 * Each draw writes the on-screen rectangle of every unlocked, iconed copy into panel.copyRects,
 * and onTouch hit-tests those rectangles, so a copy can be picked only after it has been drawn.
 * Locked copies show a lock image. Unlocked copies show their icon, the name and a frame. A sweep
 * checkbox appears only for cleared copies not passed today, stars for cleared ones, and a pulsing
 * glow on panel.selectedIndex.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

class CopyListSprite extends Widget {

	final ElitePanel panel;
	/**
	 * Zero-based page number: this sprite covers copies pageIndex*3 to pageIndex*3+2.
	 */
	private int pageIndex;

	public CopyListSprite(ElitePanel elitepanel, Context context, int pageIndex) {
		super(context);
		panel = elitepanel;
		this.pageIndex = pageIndex;
		// The width fits three icons with iconGap between them, so icon width 80 and gap 10 give
		// (80+10)*3-10 = 260. The size stays unset when there is no first icon.
		if (elitepanel.copyIcons != null && elitepanel.copyIcons[0] != null) {
			setSize((elitepanel.copyIcons[0].getWidth() + elitepanel.iconGap) * 3 - elitepanel.iconGap, elitepanel.copyIcons[0]
					.getHeight() + elitepanel.bottomGap);
		}
	}

	@Override
	public void close() {
	}

	@Override
	public void draw(GL10 gl) {
		int x = getScreenX();
		// The 15-pixel offset is also stored in copyRects, so hit tests line up with the drawn
		// icons.
		int y = getScreenY() + 15;
		if (panel.copies != null) {
			int col = 0;
			// For page 1 this visits indices 3, 4 and 5, stopping early at the end of
			// panel.copies.
			for (int i = pageIndex * 3; i < pageIndex * 3 + 3
					&& i < panel.copies.length; i++) {
				// A slot without an icon is skipped without advancing col, so the next icon shifts
				// left into its place.
				if (panel.copyIcons == null || i >= panel.copyIcons.length || panel.copyIcons[i] == null) {
					continue;
				}
				int dx = x + col * (panel.copyIcons[i].getWidth() + panel.iconGap);
				col++;
				// Locked copies record no copyRects entry on this pass, and the lock mark is
				// centred using the frame icon's height.
				if (!panel.copies[i].isUnlocked()) {
					panel.lockedIcon.draw(gl, dx, y, 20);
					panel.lockMark.draw(gl,
							dx + panel.copyIcons[i].getWidth() / 2, y
									+ panel.frameIcon.getHeight() / 2, 36);
				} else {
					Image face = panel.copyIcons[i];
					int color = -256;
					// Copies passed today swap to the matching passedIcons entry and a different
					// name colour.
					if (panel.copies[i].isPassedToday()) {
						face = panel.passedIcons[i];
						color = -6381934;
					}
					face.draw(gl, dx, y, 20);
					// The rectangle is rewritten every frame as x, y, width and height in screen
					// coordinates, which is the layout onTouch reads.
					panel.copyRects[i] = (new int[] { dx, y, panel.copyIcons[i].getWidth(),
							panel.copyIcons[i].getHeight() });
					// Centres the name under the icon, then shifts it 5 pixels left.
					int cx = (dx + panel.copyIcons[i].getWidth() / 2) -
							GameUtil.getTextWidth(ElitePanel.paint,
									panel.copies[i].getName()) / 2 - 5;
					int cy = y + panel.copyIcons[i].getHeight() + 10 +
							GameUtil.getFontHeight(ElitePanel.paint) / 2;
					// Checkboxes are created once per index, start checked, and on click update
					// skipSweep through CopySelectToggleListener.
					if (panel.sweepChecks[i] == null) {
						panel.sweepChecks[i] = new CheckBox(getAppContext());
						panel.sweepChecks[i].setCheckedImage(panel.checkOnImage);
						panel.sweepChecks[i].setUncheckedImage(panel.checkOffImage);
						panel.sweepChecks[i].setText("");
						panel.sweepChecks[i].setChecked(true);
						panel.sweepChecks[i].setClickListener(new CopySelectToggleListener(
								this, i));
					}
					// The sweep checkbox sits left of the name for cleared copies not yet passed today
					if (panel.sweepChecks != null && panel.sweepChecks[i] != null &&
							CopyMap.isCleared(panel.copies[i].getId()) &&
							!panel.copies[i].isPassedToday()) {
						// The box is centred on the name's original start point, and the name then
						// begins 5 pixels before the box's right edge.
						int sx = cx - panel.sweepChecks[i].getWidgetWidth() / 2;
						int sy = cy - panel.sweepChecks[i].getWidgetHeight() / 2;
						panel.sweepChecks[i].setPosition(sx, sy);
						panel.sweepChecks[i].draw(gl);
						cx = sx + (panel.sweepChecks[i].getWidgetWidth() - 5);
					}
					Graphics.get(gl).drawString(gl,
							panel.copies[i].getName(), cx, cy, color, panel.textBorderColor,
							1, 6, ElitePanel.paint);
					// glowAlpha and glowRising live on the panel and change once per draw, so the
					// pulse speed depends on glowStep and the frame rate.
					if (i == panel.selectedIndex) {
						// Pulse the selection glow between 20 and 255 alpha
						if (panel.glowAlpha >= 255) {
							panel.glowRising = false;
						}
						if (panel.glowAlpha <= 20) {
							panel.glowRising = true;
						}
						if (panel.glowRising) {
							panel.glowAlpha += panel.glowStep;
							// Rising alpha is clamped at 255, but falling alpha is not clamped.
							// With alpha 25 and step 10 it drops to 15, and the next frame sees it
							// at or below 20 and turns it upward.
							if (panel.glowAlpha > 255) {
								panel.glowAlpha = 255;
							}
						} else {
							panel.glowAlpha -= panel.glowStep;
						}
						panel.selectGlow.drawFaded(gl, dx +
								panel.copyIcons[i].getWidth() / 2,
								y
										+
										panel.copyIcons[i].getHeight() /
										2, 3, panel.glowAlpha,
								1.0D, 1.0D);
					}
					// The frame is drawn after the icon and the glow.
					panel.frameIcon.draw(gl, dx +
							panel.copyIcons[i].getWidth() / 2, y +
							panel.frameIcon.getHeight() / 2, 36);
					// Stars appear only for cleared copies, as three slots with the first
					// getStars() lit. The row is centred under the icon with width 3*starWidth+24,
					// and each star advances starWidth+12, so a star 20 wide gives a row 84 wide.
					if (CopyMap.isCleared(panel.copies[i].getId())) {
						int star = panel.copies[i].getStars();
						int sy = y + panel.copyIcons[i]
								.getHeight() - 5;
						int w = panel.starOn.getWidth() * 3 + 24;
						int dsx = dx +
								panel.copyIcons[i].getWidth() / 2 - w /
								2;
						for (int j = 0; j < 3; j++) {
							if (j < star) {
								panel.starOn.draw(gl,
										dsx, sy, 36);
							} else {
								panel.starOff.draw(
										gl, dsx, sy,
										36);
							}
							dsx += panel.starOn.getWidth() + 12;
						}

					}
				}
			}

		}
	}

	/**
	 * Scans rectangles from the last index down and acts on the first unlocked copy whose
	 * rectangle contains the touch point. A hit selects the copy and enables enterButton only if
	 * the copy is not passed today. It then refreshes the info, drops infoTexture so
	 * CopyInfoSprite rebuilds it, and flips that copy's sweep checkbox. It returns true whether or
	 * not anything was hit.
	 */
	public boolean onTouch(MotionEvent event) {
		// With no rectangle array there is nothing to hit.
		if (panel.copyRects == null) {
			return true;
		}
		for (int i = panel.copyRects.length - 1; i >= 0; i--) {
			DebugLog.traceCall(ElitePanel.TAG, "i ==>",
					(new StringBuilder()).append(i).toString());
			if (panel.copyRects[i] != null &&
					GameUtil.rectsIntersect(panel.copyRects[i][0], panel.copyRects[i][1],
							panel.copyRects[i][2], panel.copyRects[i][3], (int) event.getX(),
							(int) event.getY(), 0, 0) &&
					panel.copies != null &&
					panel.copies[i] != null &&
					panel.copies[i].isUnlocked()) {
				if (panel.copies[i].isPassedToday()) {
					panel.enterButton.setEnabled(false);
				} else {
					panel.enterButton.setEnabled(true);
				}
				panel.selectedIndex = i;
				DebugLog.traceCall(ElitePanel.TAG,
						"selectCopyMap ==>",
						(new StringBuilder()).append(panel.selectedIndex)
								.toString());
				panel.selectedCopy = panel.copies[panel.selectedIndex];
				panel.refreshInfo();
				// The old texture goes back to the image cache before the reference is cleared.
				App.getInstance().getImageCache().release(panel.infoTexture);
				panel.infoTexture = null;
				if (panel.sweepChecks != null && i < panel.sweepChecks.length &&
						panel.sweepChecks[i] != null) {
					// Tapping the copy also toggles its checkbox and keeps skipSweep the inverse
					// of the checked state, matching CopySelectToggleListener.
					panel.sweepChecks[i].setChecked(!panel.sweepChecks[i].isChecked());
					if (panel.sweepChecks[i].isChecked()) {
						panel.selectedCopy.skipSweep = false;
					} else {
						panel.selectedCopy.skipSweep = true;
					}
				}
				return true;
			}
		}

		return true;
	}

	@Override
	public void release() {
	}
}
