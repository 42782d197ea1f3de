/*
 * Draws upgrade entries as a two-column grid inside the owner's list panel and handles their
 * upgrade buttons. onDraw creates icons and buttons once, then draws each cell: background, icon,
 * level and money indicators, a cached text bitmap and a button. Touches inside the view record it
 * as owner.upgradeList, which onClick then reads. A click finds the entry, sets the effect
 * position at its icon and either starts the upgrade action or explains why it can't.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.UpgradeItem;

public class UpgradeListView extends Widget implements ClickListener {
	/**
	 * Grid layout uses row = i / columns and col = i % columns.
	 */
	private int columns = 2;
	/**
	 * Centre of the clicked entry's icon, where the upgrade effect is drawn.
	 */
	private int cursorX;
	private int cursorY;
	final UpgradeScreen owner;
	/**
	 * Icon inset from the cell's top-left corner, used for both x and y.
	 */
	private int offsetX = 20;
	private int spacing = 10;
	/**
	 * Cleared when the effect reaches its last frame, or when the owner is busy or has no list
	 * panel.
	 */
	boolean animating = false;
	UpgradeItem[] items;
	Button2[] buttons;
	/**
	 * Text bitmaps for each entry, built once in onDraw and reused; only null slots are rebuilt.
	 */
	Image[] itemImages;
	private Image[] itemSprites;
	int selectedIndex;
	UpgradeListView(UpgradeScreen owner,Context context,UpgradeItem[] items) {
		super(context);
		this.owner = owner;
		// Height leaves out the list panel's margin at the top and the bottom.
		this.setSize(owner.listPanel.getWidth(), owner.listPanel.getHeight() - owner.listPanel.getMargin()*2);
		this.items = items;
		
	}

	private void drawAnimation(GL10 gl) {

		if (animating) {
			if(owner.effectAnim==null){
				return;
			}
			owner.effectAnim.setPosition(cursorX, cursorY);
			if (CityScene.frameCounter % 2 == 0) {
				owner.effectAnim.setLoop(true);
			}
			// On the last frame, the animation is rewound and stopped; it is still drawn this
			// frame.
			if (owner.effectAnim.getFrame() == owner.effectAnim.getFrameCount() - 1) {
				owner.effectAnim.setFrame(0);
				animating = false;
			}
			owner.effectAnim.draw(gl);
		}

	}
	private void initButtons(){
		// The itemSprites null check makes this run only once.
		if (items != null&&this.itemSprites==null) {
			itemSprites = new Image[items.length];
			itemImages = new Image[items.length];
			this.buttons = new Button2[items.length];
			for (int i = 0; i < items.length; i++) {
				itemSprites[i] = items[i].loadIcon(UpgradeScreen.getLoader());
				buttons[i] = new Button2(owner.context);
				buttons[i].setText("升级");
				buttons[i].setListener(this);
			}

		}
	}
	@Override
	public void onDraw(GL10 gl) {
		initButtons();
		// Example: i = 3 gives row 1 and col 1, so the cell is at getX()+cellW+10,
		// getY()+cellH+10.
		for (int i = 0; i < items.length; i++) {
			int row = i / columns;
			int col = i % columns;
			// Both stay 0 when there is no cell image.
			int x = 0, y = 0;
			if (owner.cellImage != null) {
				x = this.getX() + col * (owner.cellImage.getWidth() + spacing);
				y = this.getY() + row * (owner.cellImage.getHeight() + spacing);
				owner.cellImage.draw(gl, x, y, 20);
			}
			int iconX = x + offsetX;
			int iconY = y + offsetX;
			itemSprites[i].draw(gl, iconX, iconY, 20);
			int textX = x + 90;
			int textY = y + 15;
			int labelY = iconY+35 + itemSprites[i].getHeight();//点亮主角等级及花费的字样
			int moneyY = iconY + 70;
			int coinX = owner.enableImage.getWidth()+iconX + 5;
			int coinY = owner.disableImage.getHeight() / 2 + moneyY;
			// An entry is upgradable when the role still has remaining time or its level differs
			// from the role level, and the entry is unlocked. Touch routing and button drawing use
			// the same test.
			if ((GameData.getInstance().teamRoles[GameData.selfIndex].getRemainTime()>0||items[i].getLevel()!=GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() )
			&&items[i].unlocked) {
				if (GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() >= items[i].getRequiredLevel()) {
					owner.enableImage.draw(gl, iconX, labelY, 20);
				} else {
					owner.disableImage.draw(gl, iconX, labelY, 20);
				}
				if (GameData.getInstance().getMoney() >= items[i].getCost()) {
					owner.enableImage.draw(gl, iconX, moneyY, 20);
				} else {
					owner.disableImage.draw(gl, iconX, moneyY, 20);
				}
				

				owner.costIcon.draw(gl, coinX, coinY, 6);

			}
			// Text, including the red or default colours for level and money, is drawn once when
			// the slot is empty, so later state changes don't reach it. A missing cell image ends
			// the whole draw, including the animation.
			if (itemImages != null && itemImages[i] == null) {
				if (owner.cellImage == null) {
					return;
				}
				owner.paint.setColor(owner.defaultColor);
				// The bitmap is one cell in size, so all positions below subtract the cell's x and
				// y.
				Bitmap image = Bitmap.createBitmap(owner.cellImage.getWidth(), owner.cellImage.getHeight(), Bitmap.Config.ARGB_4444);
				Canvas dc = new Canvas(image);
				dc.drawText(items[i].getName(), textX - x, textY - y + GameUtil.getFontHeight(owner.paint), owner.paint);
				dc.drawText(items[i].getSubtitle(), textX - x, textY - y + GameUtil.getFontHeight(owner.paint) + 6 + GameUtil.getFontHeight(owner.paint), owner.paint);
				
				owner.paint.setColor(0xFF9AFC00);
				dc.drawText(items[i].getEffectText(), textX - x, textY - y + 3*GameUtil.getFontHeight(owner.paint) + 12, owner.paint);
				
				owner.paint.setColor(Color.WHITE);
				// The level text is right-aligned 25px from the cell's right edge.
				dc.drawText("等级 " + items[i].getLevel(), owner.cellImage.getWidth() - 25 - GameUtil.getTextWidth(owner.paint, "等级 " + items[i].getLevel()), GameUtil.getFontHeight(owner.paint) + 22, owner.paint);
				owner.paint.setColor(owner.defaultColor);
				
				// Exactly one message is chosen: max level, locked with the unlock level, or the
				// required level and cost.
				if(GameData.getInstance().teamRoles[GameData.selfIndex].getRemainTime()<=0&&items[i].getLevel()==GameData.getInstance().teamRoles[GameData.selfIndex].getLevel()){
					owner.paint.setColor(Color.RED);
					dc.drawText("恭喜，已达到最高等级！", owner.cellImage.getWidth() / 2 - GameUtil.getTextWidth(owner.paint, "恭喜，已达到最高等级！") / 2, labelY - y + GameUtil.getFontHeight(owner.paint), owner.paint);
					owner.paint.setColor(owner.defaultColor);
				}else if(!items[i].unlocked){// 玩家等级未达要求，文字提示：主角等级达到：XX级开启！
					owner.paint.setColor(Color.RED);
					int rightAlign = (owner.cellImage.getWidth() / 2 - GameUtil.getTextWidth(owner.paint, "主角等级达到：" + items[i].getUnlockLevel() + "级开启！") / 2);
					dc.drawText("主角等级达到：" + items[i].getUnlockLevel() + "级开启！", rightAlign, labelY - y + GameUtil.getFontHeight(owner.paint), owner.paint);
					owner.paint.setColor(owner.defaultColor);				
				}else {
					if (GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() < items[i].getRequiredLevel()) {
						owner.paint.setColor(Color.RED);
					}
					int viewOffset = iconX - x;
					dc.drawText("需要人物等级 " + items[i].getRequiredLevel(), viewOffset + owner.enableImage.getWidth() + 5, labelY - y + GameUtil.getFontHeight(owner.paint), owner.paint);
					owner.paint.setColor(owner.defaultColor);
					if (GameData.getInstance().getMoney() < items[i].getCost()) {
						owner.paint.setColor(Color.RED);
					}
					
					dc.drawText("" + items[i].getCost(), owner.costIcon.getWidth() + coinX + 5 - x, moneyY - y + GameUtil.getFontHeight(owner.paint), owner.paint);
					owner.paint.setColor(owner.defaultColor);
				}
				// The bitmap becomes a drawable image that is reused on later frames.
				itemImages[i] = Graphics.fromBitmap(image);

			}
			if (itemImages[i] != null) {

				itemImages[i].draw(gl, x, y, 20);
			}
			if ((GameData.getInstance().teamRoles[GameData.selfIndex].getRemainTime()>0||items[i].getLevel()!=GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() )
			&&items[i].unlocked) {
				// Button is right-aligned 20px in from the cell edge and placed 100px below the
				// cell top.
				int button_x = x + owner.cellImage.getWidth() - 20 - buttons[i].getWidth();
				int button_y = y + 100;
				buttons[i].setPosition(button_x, button_y);
				// A null result from checkRequirement means the requirements are met, so the
				// normal images are used; otherwise the alternate ones.
				if (items[i].checkRequirement(GameData.getInstance().teamRoles[GameData.selfIndex]) == null) {
					buttons[i].setNormalImage(owner.btnImage);
					buttons[i].setPressImage(owner.btnPressImage);
				} else {
					buttons[i].setNormalImage(owner.altBtnImage);
					buttons[i].setPressImage(owner.altBtnPressImage);
				}
				buttons[i].draw(gl);
			}
			
		}
		// With no list panel or while the owner is busy, the effect is cancelled and not drawn.
		if (owner.listPanel == null||owner.busy) {
			animating = false;
			return;
		}
		drawAnimation(gl);

	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (buttons != null) {

			// Records which list the touch hit, because onClick works through owner.upgradeList
			// rather than this.
			if (GameUtil.pointInRect(this.getX(), this.getY(), this.getWidth(), this.getHeight(), (int) e.getX(), (int) e.getY(), 1, 1)) {
				owner.upgradeList = this;
			}
			// Only buttons of upgradable entries receive the event.
			for (int i = 0; i < buttons.length; i++) {
				if ((GameData.getInstance().teamRoles[GameData.selfIndex].getRemainTime()>0||items[i].getLevel()!=GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() )
				&&items[i].unlocked) {
					if (buttons[i] != null) {
						if (buttons[i].onTouchEvent(e)) {
							return true;
						}
					}	
				}
				
			}
			// Consumes any other touch inside the list bounds.
			if (GameUtil.pointInRect(this.getX(), this.getY(), this.getWidth(), this.getHeight(), (int) e.getX(), (int) e.getY(), 1, 1)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onClick(Widget sender) {
		// Clicks act only while the list panel has fewer than 5 children; true is returned either
		// way.
		if (owner.listPanel.getChildCount() < 5) {
			for (int i = 0; i < owner.upgradeList.buttons.length; i++) {
				if (sender == owner.upgradeList.buttons[i]) {
					owner.upgradeList.selectedIndex = i;
					int row = i / owner.upgradeList.columns;
					int col = i % owner.upgradeList.columns;
					if (owner.cellImage != null) {
						// Same cell position as onDraw plus half the icon size: col 1 gives
						// getX()+cellW+10+20+iconW/2.
						owner.upgradeList.cursorX = owner.upgradeList.getX() + col * (owner.cellImage.getWidth() + owner.upgradeList.spacing) + owner.upgradeList.offsetX + owner.upgradeList.itemSprites[i].getWidth() / 2;
						owner.upgradeList.cursorY = owner.upgradeList.getY() + row * (owner.cellImage.getHeight() + owner.upgradeList.spacing) + owner.upgradeList.offsetX + owner.upgradeList.itemSprites[i].getHeight() / 2;
					}
				}
			}

			// If the sender matched no button, the previous selectedIndex is used.
			UpgradeItem item=owner.upgradeList.items[owner.upgradeList.selectedIndex];
			String result = item.checkRequirement(GameData.getInstance().teamRoles[GameData.selfIndex]);
			// A null result means the requirements are met, so the item's action starts; otherwise
			// the reason is shown.
			if (result == null) {
				owner.startAction(item.getAction());
			} else {
				MessageBox.show("提示", result, null);
			}
		}
		return true;
	}

	@Override
	public void onEnter() {


	}

	@Override
	public void close() {
		

	}

}
