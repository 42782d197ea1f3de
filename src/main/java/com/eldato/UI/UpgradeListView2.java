/*
 * Draws a two-column grid of faction skills. Each cell holds a background, an icon, the name, the
 * description and bonus lines, the level, two upgrade conditions and an upgrade button, and a
 * flash effect can play over the icon of the clicked skill. Icons and buttons are built on the
 * first draw, so touches before that are declined. A touch inside the view records it as the
 * owner's current skill list, and onClick works on that list to pick the clicked skill and either
 * request the upgrade or show the error from checkLearn. The library level, faction sprite index
 * 3, caps skill levels at ten times its value and gates each skill's required rank.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.FactionSkill;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

public class UpgradeListView2 extends Widget implements ClickListener {
	/**
	 * One button per item, created with itemSprites in initButtons and null until the first draw.
	 */
	Button2[] upgradeButtons;
	/**
	 * Cells per row: item i goes to row i / 2 and column i % 2.
	 */
	private int columns = 2;
	/**
	 * Inset of the icon from the cell's top-left corner, also used to place the effect.
	 */
	private int itemOffset = 20;
	/**
	 * Gap between cells, both across and down.
	 */
	private int cellSpacing = 10;
	private Image[] itemSprites;
	private FactionSkill[] items;
	/**
	 * Index of the last clicked button. It starts at 0, so onClick uses the first skill when no
	 * button matches.
	 */
	int selectedIndex;
	/**
	 * Centre of the clicked skill's icon, where the flash animation is placed.
	 */
	private int effectX;
	private int effectY;
	/**
	 * While true, drawEffect advances the shared animation. It is cleared when the last frame is
	 * reached or when the pager is missing or swiping.
	 */
	boolean effectPlaying = false;

	final SkillPageView owner;

	/**
	 * The view takes the pager's width and its height minus top and bottom padding. The items are
	 * kept as given, and onDraw needs them to be non-null.
	 */
	UpgradeListView2(SkillPageView owner, Context context, FactionSkill[] itemList) {
		super(context);
		this.owner = owner;
		setBoundsSize(owner.pager.getBoundsWidth(),
				owner.pager.getBoundsHeight() - owner.pager.getPadding() * 2);
		this.items = itemList;
	}

	/**
	 * The animation is loaded once into the panel's shared textureCache and reused. It advances
	 * only on even values of the city scene's frame counter, so it runs at half the draw rate.
	 */
	private void drawEffect(GL10 gl) {
		if (effectPlaying == true) {
			if (owner.owner.textureCache == null) {
				owner.owner.textureCache = CommonUtil
						.loadAnimation((Animation2) null, "/sys/flash02.av", FactionPanel.getImageScale(), false);
			}
			// If the load fails the cache stays null, nothing is drawn, and the load is tried
			// again on the next draw.
			if (owner.owner.textureCache != null) {
				owner.owner.textureCache.setPosition(effectX, effectY);
				if (CityScene.frameCounter % 2 == 0) {
					owner.owner.textureCache.advance(true);
				}
				// On the last frame the animation rewinds to frame 0, which is what gets drawn
				// this call, and playback stops.
				if (owner.owner.textureCache.getCurrentFrame() == owner.owner.textureCache
						.getFrameCount() - 1) {
					owner.owner.textureCache.setCurrentFrame(0);
					effectPlaying = false;
				}
				owner.owner.textureCache.draw(gl);
			}
		}
	}

	/**
	 * This runs on every draw but builds only while itemSprites is null. This view becomes every
	 * button's click listener.
	 */
	private void initButtons() {
		if (items != null) {
			if (itemSprites == null) {
				itemSprites = new Image[items.length];
				upgradeButtons = new Button2[items.length];
				for (int i = 0; i < items.length; i++) {
					itemSprites[i] = items[i].getIcon(FactionPanel.getImageScale());
					upgradeButtons[i] = new Button2(getOwnerContext());
					upgradeButtons[i].setText("升级");
					upgradeButtons[i].setClickListener(this);
				}

			}
		}

	}

	@Override
	public void onDraw(GL10 gl) {

		initButtons();

		// With a 300 by 150 background, item 3 is at row 1, column 1, so its cell starts at posX +
		// 310 and posY + 160.
		for (int i = 0; i < items.length; i++) {
			int row = i / columns;
			int col = i % columns;
			int x = 0;
			int y = 0;

			// Without the background image, x and y stay 0 instead of following the view's
			// position.
			if (owner.owner.dataBgImage != null) {
				x = col * (owner.owner.dataBgImage.getWidth() + cellSpacing) + getPosX();
				y = getPosY() + row * (owner.owner.dataBgImage.getHeight() + cellSpacing);
				owner.owner.dataBgImage.draw(gl, x, y, 20);

			}

			// 图形
			int spriteX = x + itemOffset;
			int spriteY = y + itemOffset;
			itemSprites[i].draw(gl, spriteX, spriteY, 20);

			// 文字
			int textX = x + 90;
			int textY = y + 20;
			Graphics.getInstance(gl).drawString(gl, items[i].getName(), textX, textY, 20,
					owner.owner.textPaint);
			// Each later text line moves down by the text height plus 5.
			int lineY = owner.owner.textHeight + textY + 5;
			Graphics.getInstance(gl).drawString(gl, items[i].getDescription(), textX, lineY, 20,
					owner.owner.textPaint);
			lineY = owner.owner.textHeight + lineY + 5;
			// The bonus line is drawn in green and the paint is reset to white afterwards, because
			// the same paint draws every later string.
			owner.owner.textPaint.setColor(0xFF9AFC00);
			Graphics.getInstance(gl).drawString(gl, items[i].getBonusText(), textX, lineY, 20,
					owner.owner.textPaint);
			owner.owner.textPaint.setColor(Color.WHITE);

			// building index 3 is the library (藏经阁)
			if (GameData.getInstance().teamRoles[GameData.selfIndex].faction
					.getSprites()[3] != null) {
				String level;
				// A skill counts as capped only when its level exactly equals ten times the
				// library level; for example, library level 4 caps skills at 40.
				if ((items[i].getLevel()) == (GameData.getInstance().teamRoles[GameData.selfIndex].faction
						.getSprites()[3].getLevel() * 10)) {
					level = "恭喜，已达到最高等级！";
					owner.owner.textPaint.setColor(0xFFE1F409);
				} else {
					level = "等级 " + items[i].getLevel();
				}
				// Right-aligns the level text 25 in from the cell's right edge, using its measured
				// width.
				int levelX = owner.owner.dataBgImage.getWidth() + x - 25
						- GameUtil.stringWidth(owner.owner.textPaint, level);
				Graphics.getInstance(gl).drawString(gl, level, levelX, textY, 20,
						owner.owner.textPaint);
				owner.owner.textPaint.setColor(Color.WHITE);

				// 升级条件
				int libraryY = spriteY + 35 + itemSprites[i].getHeight();
				// The library condition row sits 35 below the icon's bottom edge, and the
				// contribution row sits 70 below the icon's top.
				int contributionY = spriteY + 70;
				int conditionX = owner.owner.pointFullImage.getWidth() + spriteX + 5;
				int costY = contributionY + owner.owner.pointEmptyImage.getHeight() / 2;
				// Each condition draws a filled marker when it is met and an empty one otherwise:
				// first the library level against the required rank, then the player's
				// contribution against the upgrade cost.
				if (GameData.getInstance().teamRoles[GameData.selfIndex].faction
						.getSprites()[3].getLevel() >= items[i].getRequiredRank()) {
					owner.owner.pointFullImage.draw(gl, spriteX, libraryY, 20);
				} else {
					owner.owner.pointEmptyImage.draw(gl, spriteX, libraryY, 20);
				}
				Graphics.getInstance(gl).drawString(gl, "需要藏经阁等级" + items[i].getRequiredRank(),
						conditionX, libraryY, 20, owner.owner.textPaint);
				if (GameData.getInstance().teamRoles[GameData.selfIndex].contribution >= items[i]
						.getUpgradeCost()) {
					owner.owner.pointFullImage.draw(gl, spriteX, contributionY, 20);
				} else {
					owner.owner.pointEmptyImage.draw(gl, spriteX, contributionY, 20);
				}
				owner.owner.contributionIcon.draw(gl, conditionX, costY, 6);
				int costX = owner.owner.contributionIcon.getWidth() + conditionX + 5;
				Graphics.getInstance(gl).drawString(gl, "" + items[i].getUpgradeCost(), costX,
						costY, 6, owner.owner.textPaint);
			}

			// The button is right-aligned 20 in from the cell's right edge and 100 below the
			// cell's top, and it is positioned again on every draw.
			int buttonX = owner.owner.dataBgImage.getWidth() + x - 20
					- upgradeButtons[i].getBoundsWidth();
			upgradeButtons[i].setPosition(buttonX, y + 100);
			// A null checkLearn result means the skill can be learned now and picks the normal
			// images; any error string picks the scaled pair.
			if (items[i].checkLearn(GameData.getInstance().teamRoles[GameData.selfIndex]) == null) {
				upgradeButtons[i].setPressedImage(owner.owner.buttonPressImage);
				upgradeButtons[i].setImage(owner.owner.buttonImage);
			} else {
				upgradeButtons[i].setPressedImage(owner.owner.buttonPressImageScaled);
				upgradeButtons[i].setImage(owner.owner.buttonImageScaled);
			}
			upgradeButtons[i].onDraw(gl);
		}
		// The effect draws only while the pager exists and is not swiping, and a swipe cancels a
		// running effect.
		if (owner.pager != null && !owner.swiping) {
			drawEffect(gl);
		} else {
			effectPlaying = false;
		}
	}

	@Override
	public void update() {
	}

	@Override
	public void close() {
	}

	/**
	 * Before the first draw upgradeButtons is null and every touch is declined.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (upgradeButtons != null) {
			// A touch inside the bounds makes this list the owner's skillList before the buttons
			// are tried; onClick reads that field.
			if (GameUtil.hitTest(getPosX(), getPosY(), getBoundsWidth(), getBoundsHeight(),
					(int) evt.getX(), (int) evt.getY(), 1, 1)) {
				owner.skillList = this;
			}
			for (int i = 0; i < upgradeButtons.length; i++) {
				// skills already at the highest level take no clicks
				if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.getSprites()[3] != null
						&& items[i].getLevel() == GameData.getInstance().teamRoles[GameData.selfIndex].faction
						.getSprites()[3].getLevel() * 10) {
					continue;
				}
				// The first button that takes the event ends the search. Otherwise a touch inside
				// the bounds is still reported as handled.
				if (upgradeButtons[i] != null
						&& upgradeButtons[i].onTouchEvent(evt)) {
					return true;
				}
			}
			if (GameUtil.hitTest(getPosX(), getPosY(), getBoundsWidth(), getBoundsHeight(),
					(int) evt.getX(), (int) evt.getY(), 1, 1)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onClick(Widget w) {
		// From page 5 onward a click is consumed without doing anything.
		if (owner.pager.getCurrentPage() >= 5) {
			return true;
		}
		// The click works on owner.skillList, the last list touched, rather than on this view, and
		// a matching button's index becomes selectedIndex.
		UpgradeListView2 list = owner.skillList;
		for (int i = 0; i < owner.skillList.upgradeButtons.length; i++) {
			if (w == list.upgradeButtons[i]) {
				list.selectedIndex = i;
				int row = i / list.columns;
				int col = i % list.columns;
				if (owner.owner.dataBgImage != null) {
					// The effect sits at the icon centre: index 1 with a 300-wide background and a
					// 60-wide icon gives posX + 310 + 20 + 30.
					int x = list.getPosX()
							+ col
							* (owner.owner.dataBgImage.getWidth() + list.cellSpacing);
					x += list.itemOffset;
					x += list.itemSprites[i].getWidth() / 2;
					list.effectX = x;
					int y = list.getPosY() + row
							* (owner.owner.dataBgImage.getHeight() + list.cellSpacing);
					y += list.itemOffset;
					y += list.itemSprites[i].getHeight() / 2;
					list.effectY = y;
				}
			}
		}
		// If no button matched, selectedIndex keeps its earlier value and that skill is used.
		FactionSkill skill = list.items[list.selectedIndex];

		// checkLearn returns null when learning is allowed, or else the message to show.
		String error = skill.checkLearn(GameData.getInstance().teamRoles[GameData.selfIndex]);
		if (error == null) {
			owner.owner.upgradeFactionSkill(skill.getSkillId(), skill);
		} else {
			MessageBox.showMessage("提示", error, null);
		}
		return true;
	}

}
