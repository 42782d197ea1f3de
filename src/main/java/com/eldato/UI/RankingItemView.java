/*
 * One row in a ranking list. It draws the rank, with an icon for the top three, the first entry's
 * avatar, name, level and power, a reward block chosen by level from NpcTaskMenu.rewardTable, and
 * a floor label. Loading is lazy: the row starts idle, and its first draw loads the avatar, places
 * a button over it and marks the row ready. Touches inside the row select it on the owning
 * RankingScreen and go to the avatar button first. That button's click opens a RivalInfoPanel for
 * the first entry.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

class RankingItemView extends Widget implements ClickListener {


	/**
	 * state moves from idleState to readyState. Only a ready row draws anything.
	 */
	private byte state;
	private byte idleState ;
	private byte readyState ;
	private IconButton button;

	/**
	 * rankItems[0] supplies the avatar, name, level and power shown in the row.
	 */
	private AttributeNames rankItems[];
	private Image avatar;
	// Rank and level used for rendering.
	private int rank;
	private  int level;

	final RankingScreen owner;

	RankingItemView(RankingScreen rankingScreen, Context context, RankingItemInfo rankingItemInfor) {
		super(context);

		idleState = 0;
		readyState = 1;
		owner = rankingScreen;

		if (rankingItemInfor == null) {
			DebugLog.error(NpcTaskMenu.logTag, "rankingItemInfor == null");
		} else {
			this.rankItems = rankingItemInfor.getItems();
			rank = rankingItemInfor.getRank();
			level = rankingItemInfor.getLevel();
			// Without a selectedBg image, the row keeps its default size.
			if (rankingScreen.layout.selectedBg != null) {
				setSize(rankingScreen.layout.selectedBg.getWidth(), rankingScreen.layout.selectedBg.getHeight());
			}
			reset();
		}
	}

	/**
	 * Show detail roleinfo
	 */

	private void showItemPopup(int index) {
		// Index out of range, no items, or a null entry: no popup is shown.
		if (this.rankItems == null || index < 0 || index >= rankItems.length || this.rankItems[index] == null) {
			return;
		}

		// The panel is centered on the screen.
		owner.layout.infoPanel = RivalInfoPanel.show(getContext(), rankItems[index].getId(), null, 0, 0);
		owner.layout.infoPanel.setPosition(Graphics.getWidth() / 2 - owner.layout.infoPanel.getWidth() / 2, Graphics.getHeight() / 2 - owner.layout.infoPanel.getHeight() / 2);
		int titleX = Graphics.getWidth() / 2 - owner.layout.infoTitle.getWidth() / 2;
		// The title goes near the panel's bottom edge: its center sits 30 px above the panel's
		// lower border.
		int titleY = Graphics.getHeight() / 2 + owner.layout.infoPanel.getHeight() / 2 - owner.layout.infoTitle.getHeight() / 2 - 30;
		owner.layout.infoTitle.setPosition(titleX, titleY);
	}

	/**
	 * Load data
	 */
	private void loadItem() {
		// Runs once: when the avatar is already set, later calls do nothing. The button is sized
		// to the avatar so it covers exactly the picture.
		if (avatar == null && rankItems[0] != null) {
			avatar = rankItems[0].loadHeadImage(NpcTaskMenu.getAccountKey());

			button = CommonUtil.createListView(getContext(), button, null);
			button.setHeight(avatar.getHeight());
			button.setWidth(avatar.getWidth());
			button.setClickListener(this);
		}
	}

	private void clearLayout() {
	}

	private void activate() {
		loadItem();
		clearLayout();
		state = readyState;

	}

	/**
	 * Marks the row idle, so the next draw calls activate again. Because loadItem checks avatar,
	 * the image is not loaded twice.
	 */
	public void reset() {
		state = idleState;
	}

	@Override
	public void draw(GL10 gl) {
		// The first draw does the loading, so nothing is fetched for rows that are never drawn.
		if (state == idleState) {
			activate();
		}

		if (state == readyState) {
			// The row the owner last selected gets the highlighted background.
			if (owner.selectedItem == this) {
				owner.layout.selectedBg.draw(gl, getX(), getY(), 20);
			} else {
				owner.layout.normalBg.draw(gl, getX(), getY(), 20);
			}


			if (avatar != null) {
				// The rank column is centered at 65 px from the row's left edge, halfway down the
				// row.
				int posX = getX() + 65;
				int posY = getY() + owner.layout.selectedBg.getHeight() / 2;

				// Only ranks 0 to 2 have icons. The number is drawn for every rank as rank + 1.
				if (rank >= 0 && rank < 3) {
					owner.layout.rankIcons[rank].draw(gl, posX, posY, 3);
				}
				Graphics.getTextHelper(gl).drawGlText(gl, "" + (rank + 1), posX, posY, owner.layout.labelWidth, owner.layout.strokeWidth, 3, owner.layout.textPaint);
				posX += 60;
				// The avatar is centered vertically in the row, 60 px right of the rank column.
				posY = getY() + (owner.layout.selectedBg.getHeight() - avatar.getHeight()) / 2;

				// The button is moved with the avatar each frame, so hits line up when the list
				// scrolls.
				button.setPosition(posX, posY);

				avatar.draw(gl, posX, posY, 20);
				posX += avatar.getWidth() + 20;
				Graphics.getTextHelper(gl).drawGlText(gl, "" + rankItems[0].name, posX, posY, 0xFF2298F8, owner.layout.strokeWidth, 20, owner.layout.textPaint);
				posY += 5 + owner.layout.lineGap;
				Graphics.getTextHelper(gl).drawGlText(gl, "等级", posX, posY, 0xFFA4900D, owner.layout.strokeWidth, 20, owner.layout.textPaint);
				posX += 5 + owner.layout.columnGap * 2;
				Graphics.getTextHelper(gl).drawGlText(gl, "" + rankItems[0].getLevel(), posX, posY, 0xFFA4900D, owner.layout.strokeWidth, 20, owner.layout.textPaint);
				posY += 5 + owner.layout.lineGap;
				posX -= 5 + owner.layout.columnGap * 2;
				Graphics.getTextHelper(gl).drawGlText(gl, "战力", posX, posY, 0xFFA4900D, owner.layout.strokeWidth, 20, owner.layout.textPaint);
				posX += 5 + owner.layout.columnGap * 2;
				Graphics.getTextHelper(gl).drawGlText(gl, "" + rankItems[0].getPower(), posX, posY, 0xFFA4900D, owner.layout.strokeWidth, 20, owner.layout.textPaint);

				// 绘制奖励
                if (NpcTaskMenu.rewardTable != null && level > 0 && level <= NpcTaskMenu.rewardTable.length) {
					// Reached only when level is between 1 and rewardTable.length, since the table
					// is indexed by level - 1. The block starts 350 px to the right of the rank
					// column.
					posX = getX() + 65 + 350;
					posY = getY() + (owner.layout.selectedBg.getHeight() - avatar.getHeight()) / 2;
					Graphics.getTextHelper(gl).drawGlText(gl, "奖励", posX, posY, 0xFFFFFF00, owner.layout.strokeWidth, 20, owner.layout.textPaint);
                    int[][] arrReword = NpcTaskMenu.rewardTable[level - 1];
					for (int i = 0; arrReword != null && i < arrReword.length; i++) {
						int[] arrItem = arrReword[i];
						if (arrItem != null && arrItem.length > 1) {
							int rewardType = arrItem[0];
							int rewardCount = arrItem[1];
							posY = getY() + (owner.layout.selectedBg.getHeight() - avatar.getHeight()) / 2 + 5 + owner.layout.lineGap;
							// The second reward sits one icon height plus 5 px below the first.
							if (i == 1) {
								posY += owner.layout.rewardIconA.getHeight() + 5;
							}

							// Type 1 and type 2 choose the icon; rewards of any other type are
							// skipped.
							if (rewardType == 1) {
								owner.layout.rewardIconA.draw(gl, posX, posY + 5, 6);
								int numX = posX + owner.layout.rewardIconA.getWidth() + 5;
								// The paint is shared with the owner's layout, so its color is set
								// back to white after each count.
								owner.layout.textPaint.setColor(0xFFF2D90D);
								Graphics.getTextHelper(gl).drawGlText(gl, "" + rewardCount, numX, posY, 20, owner.layout.textPaint);
								owner.layout.textPaint.setColor(0xffffffff);
							} else if (rewardType == 2) {
								owner.layout.rewardIconB.draw(gl, posX, posY + 5, 6);
								int numX = posX + owner.layout.rewardIconB.getWidth() + 5;
								owner.layout.textPaint.setColor(0xFFF2D90D);
								Graphics.getTextHelper(gl).drawGlText(gl, "" + rewardCount, numX, posY, 20, owner.layout.textPaint);
								owner.layout.textPaint.setColor(0xffffffff);
							}
						}
					}
				}
				// The floor label is anchored 30 px in from the row's right edge, at half its
				// height.
				int stageX = getX() + owner.layout.selectedBg.getWidth() - 30;
				int stageY = getY() + owner.layout.selectedBg.getHeight() / 2;
				owner.layout.textPaint.setTextSize(20.0f);
				Graphics.getTextHelper(gl).drawGlText(gl, "" + level + "层", stageX, stageY, 0xFFA4900D, owner.layout.strokeWidth, 10, owner.layout.textPaint);
				// The text size is set back to 15 after the larger label, since the paint is
				// shared.
				owner.layout.textPaint.setTextSize(15.0f);
			}

		}
	}

	@Override
	public boolean onTouch(MotionEvent e) {
		// While the layout locks input, every touch is swallowed and nothing is selected.
		if (owner.layout.inputLocked) {
			return true;
		}
		// The touch point is tested as a 1x1 box against the row's bounds.
		if (GameUtil.isInside(getX(), getY(), getWidth(), getHeight(), (int) e.getX(), (int) e.getY(), 1, 1)) {
			owner.selectedItem = this;
			if (button != null && button.onTouch(e)) {
				return true;
			}
			if (owner.layout.touchHandler != null && owner.layout.touchHandler.onTouch(e)) {
				return true;
			}
			// Any touch inside the row is consumed, even when neither the button nor the touch
			// handler takes it.
			return true;
		}
		return false;
	}


	@Override
	public boolean onClick(Widget widget) {
		boolean result = false;
		// Only the avatar button opens the detail popup, and always for entry 0.
		if (widget == button) {

			showItemPopup(0);
			result = true;
		}
		return result;
	}


	@Override
	public void release() {

	}

	@Override
	public void close() {
		// NpcTaskMenu.menu is closed whether or not the server time falls inside rankRange.
		if (NpcTaskMenu.rankRange != null && NpcTaskMenu.rankRange[0] < GameData.getServerTime() && GameData.getServerTime() < NpcTaskMenu.rankRange[1]) {
			NpcTaskMenu.menu.close();
		} else {
			NpcTaskMenu.menu.close();
		}
	}

}
