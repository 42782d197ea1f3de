/*
 * Draws the mine slots of the owner's selected area and routes touches and clicks on them. On the
 * first draw where some area has a positive maxMines, it builds one occupy button per slot, sized
 * to the largest maxMines, and registers itself as their click listener. During drawing, slots are
 * laid out in groups of five, and each group is one screen further right. Occupied slots show a
 * role animation, an occupation clock, a progress bar and labels, while free slots position their
 * button. A touch goes first to the buttons of free slots and otherwise to onMineTouch, which
 * hit-tests with the same layout and pairs DOWN and UP through owner.lastTouchFlag.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;

import javax.microedition.khronos.opengles.GL10;

final class MineAreaView extends Widget implements ClickListener {
	/**
	 * Index i matches selectedArea.mines[i]. The array is built once in draw, with length equal to
	 * the largest maxMines across owner.mineAreas, and is not rebuilt afterwards.
	 */
	Button2[] mineSprites;
	private int pressedIndex;
	final MineBattleScreen owner;
	
	public MineAreaView(final MineBattleScreen sr, final Context context) {
		super(context);
		
		this.owner = sr;
		this.pressedIndex = -1;
		
		this.setTouchable(false);
		this.setVisible(true);
		
		// Starts at the screen size; draw widens the view later to fit the selected area.
		this.setSize(sr.getWidth(), sr.getHeight());
	}
	
	@Override
	public void close() {
	}
	
	@Override
	public void draw(final GL10 gl) {
		// px is the left edge of the current group of five slots. It starts at the view's x and
		// moves right by one screen width after every fifth slot.
		int px = this.getX();
		this.getY();
		
		// Construction is lazy because it depends on owner.mineAreas. If that array is null or
		// every maxMines is 0, mineSprites stays null and the build is retried on the next frame.
		if (mineSprites == null) {
			int maxMineCount = 0;
			
			for (int i = 0; this.owner.mineAreas != null && i < this.owner.mineAreas.length; ++i) {
				if (this.owner.mineAreas[i] != null && this.owner.mineAreas[i].maxMines > maxMineCount) {
					maxMineCount = this.owner.mineAreas[i].maxMines;
				}
			}
			
			if (maxMineCount > 0) {
				this.mineSprites = new Button2[maxMineCount];
				
				for (int i = 0; i < maxMineCount; ++i) {
					mineSprites[i] = CommonUtil.createSizedButton(this.getContext(), this.mineSprites[i], "占领", owner.buttonNormal, owner.buttonPressed);
					mineSprites[i].setClickListener(this);
				}
			}
		}
		
		int cellX = 0;
		int cellY = 0;
		
		for (int i = 0; this.owner.mineAreas != null && i < this.owner.mineAreas.length; ++i) {
				// The view is selectedArea.maxMines fifths of a screen wide; for example, 10 mines
				// gives two screens. It is only resized when some area's count equals
				// currentAreaNum.
				if (this.owner.mineAreas[i] != null && this.owner.mineAreas[i].count == this.owner.currentAreaNum) {
					//地面都根据矿坑的数量而决定大小
					this.setSize(this.owner.getWidth() * this.owner.selectedArea.maxMines / 5, this.owner.getHeight());
					
					break;
				}
			}
		
		if (this.owner.selectedArea != null) {
			for (int i = 0; this.owner.selectedArea.mines != null && i < this.owner.selectedArea.mines.length; ++i) {
			//每排最多放5个坑	
				final int py = this.getY();

				// i % 5 picks one of five anchors: three on an upper row at 6/8 of the height and
				// two on a lower row at 7/8. For example, with width 800: i=0 gives x 133, i=1
				// gives 400, i=2 gives 666, i=3 gives 266 and i=4 gives 534. i=7 falls in the
				// third branch and also gets x 666, within its own screen.
				if (i == 0  || i % 5 == 0) {
					cellX = this.owner.getWidth() / 6;
					cellY = this.owner.getHeight() * 6 / 8;
				} else if (i == 1  || ((i - 1) % 5) == 0) {
					cellX = this.owner.getWidth() / 2;
					cellY = this.owner.getHeight() * 6 / 8;
				} else if (i == 2  || ((i - 2) % 5) == 0) {
					cellX = this.owner.getWidth() * 5 / 6;
					cellY = this.owner.getHeight() * 6 / 8;
				}else if (i == 3  || ((i - 3) % 5) == 0) {
					cellX = this.owner.getWidth() / 4 + 66;
					cellY = this.owner.getHeight() * 7 / 8;
				}else if (i == 4  || ((i - 4) % 5) == 0) {
					cellX = this.owner.getWidth() * 3 / 4 - 66;
					cellY = this.owner.getHeight() * 7 / 8;
				} 
					
				
				// A null slot draws nothing at all, not even the progress animation.
				if (this.owner.selectedArea.mines[i] != null) {
					if (this.owner.selectedArea.mines[i].occupied) {
						// The loop only looks for roleAnimations[reserve - 1]. The guard in the
						// loop condition means a reserve beyond the array draws no figure. A
						// reserve of 0 gives -1, which no j matches.
						for (int j = 0; this.owner.roleAnimations != null && j < this.owner.roleAnimations.length
								&& this.owner.selectedArea.mines[i].reserve - 1 < this.owner.roleAnimations.length; ++j) {
							if ((this.owner.selectedArea.mines[i].reserve - 1) == j) {
								if (this.owner.roleAnimations[j] != null) {
									this.owner.roleAnimations[j].setPosition(px + cellX, py + cellY);
									this.owner.roleAnimations[j].draw(gl);
									
									//免战
									if (GameData.getServerTime() < this.owner.selectedArea.mines[i].protectEnd) {
										this.owner.paint.setColor(Color.YELLOW);
										
										if (this.owner.immuneIcon != null) {
											this.owner.immuneIcon.draw(gl, px + cellX - 58, (py + cellY) - 160 - this.owner.hpBarBackground.getHeight() - GameUtil.getTextHeight(this.owner.paint) * 3 / 2 - 10
															, 20);
										} else {
											this.owner.graphics.drawText(gl, "免", px + cellX - 58, (py + cellY) - 160 - this.owner.hpBarBackground.getHeight() - GameUtil.getTextHeight(this.owner.paint) - 6
															, 20, this.owner.paint);
										}
									}
								}
								
								break;
							}
						}
						
						// owner.paint is shared with other drawing, so its text size is saved here
						// and restored after the labels are drawn.
						final float textSize = this.owner.paint.getTextSize();
						this.owner.paint.setTextSize(16f);
						this.owner.paint.setColor(Color.RED);
						// The clock shows the time elapsed since occupyTime, as formatted by
						// CommonUtil.formatClock.
						this.owner.graphics.drawText(gl, "占领时间: " + CommonUtil.formatClock(GameData.getServerTime() - this.owner.selectedArea.mines[i].occupyTime), px + cellX, GameUtil.getTextHeight(this.owner.paint) + (cellY + 4)
										, 17, this.owner.paint);

						this.owner.hpBarBackground.draw(gl, px + cellX, (py + cellY) - 144, 3);
						final int barX = px + cellX - this.owner.hpBarFill.getWidth() / 2;
						// The fill is cut to progress percent of the bar width using integer math.
						// For example, progress 40 on a 200 px bar draws 80 px.
						this.owner.hpBarFill.draw(gl, 0, 0, this.owner.hpBarFill.getWidth() * this.owner.selectedArea.mines[i].progress / 100, this.owner.hpBarFill.getHeight(), 0, barX, (py + cellY) - 144, 6
										, 225, 1.0D, 1.0D);
						// The label is cyan by default and turns yellow when ownerId equals the id
						// of the player's own role, teamRoles[selfIndex].
						int color = 0xFF00E4E7;
						
						if (GameData.getInstance().teamRoles[GameData.selfIndex].getId() == this.owner.selectedArea.mines[i].ownerId) {
							color = Color.YELLOW;
						}
						
						this.owner.graphics.drawText(gl, this.owner.selectedArea.mines[i].mineName + " Lv" + this.owner.selectedArea.mines[i].level, px + cellX, (py + cellY) - 160 - this.owner.hpBarBackground.getHeight(), color, Color.BLACK
								, 1, this.owner.paint);
						this.owner.graphics.drawText(gl, this.owner.selectedArea.mines[i].statusText, px + cellX, (py + cellY) - 160 - this.owner.hpBarBackground.getHeight() - GameUtil.getTextHeight(this.owner.paint) - 6, color
								, Color.BLACK, 1, this.owner.paint);
						this.owner.paint.setTextSize(textSize);
					} else {
						// A free slot makes its button visible and centres it on the anchor. A
						// green rectangle with the button's bounds is drawn at the same place.
						if (this.mineSprites[i] != null) {
							this.mineSprites[i].setVisible(true);
							this.mineSprites[i].setPosition(px + cellX - this.owner.buttonNormal.getWidth() / 2, (py + cellY) - this.owner.buttonNormal.getHeight() / 2);
							this.owner.graphics.fillRect(gl, px + cellX - this.owner.buttonNormal.getWidth() / 2, (py + cellY) - this.owner.buttonNormal.getHeight() / 2, this.owner.buttonNormal.getWidth(), this.owner.buttonNormal.getHeight()
								, 0xFF00FF00, false);
						}
					}
					
					// The progress animation is drawn on every non-null slot and restarted on
					// every sixth value of CityScene.frameCounter.
					this.owner.progressAnimation.setPosition(px + cellX, py + cellY + 6);
					this.owner.progressAnimation.draw(gl);
					
					if ((CityScene.frameCounter % 6) == 0) {
						this.owner.progressAnimation.setPlaying(true);
					}
				}
				
				//每排5个矿坑 超过了就需要换排
				if ((i + 1) % 5 == 0) {
					// After mines 4, 9, 14 and 19, (i + 1) / 5 gives offsets of 1, 2, 3 and 4 screens.
					// This matches the i / 5 shift that onMineTouch applies at the start of each
					// group.
					final int baseX = this.getX();
					px = this.owner.getWidth() * ((i + 1) / 5) + baseX;
				}
			}
		}
	}
	
	@Override
	public void release() {
		
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent motion) {
		boolean processed = false;
		
		// Only buttons of non-null, unoccupied slots are offered the event. A button that consumes
		// it ends the search, unless the player is in this area (currentMapId equals
		// currentAreaNum) and mineLockFlag is set. In that case the search goes on.
		for (int i = 0; this.mineSprites != null && this.owner.selectedArea != null && this.owner.selectedArea.mines != null && i < this.owner.selectedArea.mines.length && i < this.mineSprites.length; ++i) {
			this.owner.logDebug("数组", " i = " + i + "  curMineAreaInfo.mines.length = " + this.owner.selectedArea.mines.length);
			
			if (this.owner.selectedArea.mines[i] != null && !this.owner.selectedArea.mines[i].occupied && this.mineSprites[i] != null && this.mineSprites[i].onTouchEvent(motion)) {
				if (!(GameData.getInstance().currentMapId == this.owner.currentAreaNum && GameData.getInstance().mineLockFlag != 0)) {
					processed = true;
					break;
				}
			}
		}
		
		// If no button took the event, onMineTouch handles it and its result is ignored. This view
		// therefore always reports the event as handled.
		if (!processed) {
			if (this.onMineTouch(motion)) {
				
			}
			
			processed = true;
		}
		
		return processed;
	}
	
	@Override
	public boolean onClick(final Widget sender) {
		// The sender is matched by identity, so i is the index of the slot whose button was
		// clicked.
		for (int i = 0; this.owner.selectedArea != null && this.owner.selectedArea.mines != null && this.mineSprites != null && i < this.mineSprites.length; ++i) {
			if (this.mineSprites[i] != null && sender == this.mineSprites[i]) {
				owner.logDebug("洞天福地", " temp = " + i + this.owner.selectedArea.mines.length);
				
				// The same area lock as in onTouchEvent blocks occupation here without any
				// message.
				if (!(GameData.getInstance().currentMapId == this.owner.currentAreaNum && GameData.getInstance().mineLockFlag != 0)) {
					// Occupying needs at least 10 power. The confirm box shows the area name,
					// spacingY as the interval in minutes, and income; confirming it passes slot i
					// to MineOccupyConfirmListener.
					if (GameData.getInstance().power >= 10) {
						MessageBox.show("" + this.owner.selectedArea.areaName, this.owner.selectedArea.areaName + "可每" + this.owner.selectedArea.spacingY + "分钟" + "|采集" + this.owner.selectedArea.income + "玄晶矿" + "|确定抢占？"
								, new MineOccupyConfirmListener(this, i), null);
					} else {
						MessageBox.showInfo("", "当前行动值小于10，占领失败", null);
					}
				}
				
				break;
			}
		}
		
		return true;
	}
	
	/**
	 * Touch on an owned mine: another player's mine selects it for occupation,
	 * the player's own mine switches to guard mode.
	 */
	public boolean onMineTouch(final MotionEvent pointerInfo) {
		// -1 means no owned mine was hit, 0 or more is the index of another player's mine, and -2
		// is the player's own mine.
		int index = -1;
		int ry = this.getY();
		int rx = this.getX();
		
		for (int i = 0; !(this.owner.selectedArea == null || this.owner.selectedArea.mines == null || i >= this.owner.selectedArea.mines.length); ++i) {
			// rx moves one screen width per group, so slot 5 is tested at the same anchors as slot
			// 0 but one screen to the right.
			if (i % 5 == 0) {
				//每5个矿坑向右移一屏
				rx = this.getX() + this.owner.getWidth() * (i / 5);
			}

			int cellX = 0;
			int cellY = 0;				
			if (i == 0 || i % 5 == 0) {
				cellX = this.owner.getWidth() / 6;
				cellY = this.owner.getHeight() * 6 / 8;
			} else if (i == 1 || ((i - 1) % 5) == 0) {
				cellX = this.owner.getWidth() / 2;
				cellY = this.owner.getHeight() * 6 / 8;
			} else if (i == 2 || ((i - 2) % 5) == 0) {
				cellX = this.owner.getWidth() * 5 / 6;
				cellY = this.owner.getHeight() * 6 / 8;
			} else if (i == 3  || ((i - 3) % 5) == 0) {
				cellX = this.owner.getWidth() / 4 + 66;
				cellY = this.owner.getHeight() * 7 / 8;
			}else if (i == 4  || ((i - 4) % 5) == 0) {
				cellX = this.owner.getWidth() * 3 / 4 - 66;
				cellY = this.owner.getHeight() * 7 / 8;
			}
			
			// The hit box is 110 by 180 and sits just above the anchor, where the role figure is
			// drawn. For example, an anchor x of 400 covers x from 345 to 455.
			if (GameUtil.isInRect((int) pointerInfo.getX(), (int) pointerInfo.getY(), 0, 0, cellX + rx - 55, cellY + ry - 180, 110, 180)) {
					// A null or unowned slot (ownerId 0) leaves index at -1, but the break below
					// still ends the search.
					if(this.owner.selectedArea.mines[i] != null && this.owner.selectedArea.mines[i].ownerId != 0){
						if(this.owner.selectedArea.mines[i].ownerId != GameData.getInstance().teamRoles[GameData.selfIndex].getId()){
							index = i;
						}else{
							index = -2;
						}
					}
					break;
			}
		}
		
		boolean processed = false;
		
		// DOWN stores the slot in lastTouchFlag. UP selects that slot and sets occupyMode only if
		// it is the same slot. UP on a different slot just clears the flag, and MOVE events are
		// not processed.
		if (index >= 0) {
			if (pointerInfo.getAction() == MotionEvent.ACTION_DOWN) {
				this.owner.lastTouchFlag = index;
				
				processed = true;
			} else if (pointerInfo.getAction() == MotionEvent.ACTION_UP && this.owner.lastTouchFlag > -1) {
				if (this.owner.lastTouchFlag == index) {
					this.owner.lastTouchFlag = -1;
					this.owner.selectedSlot = index;
					this.owner.occupyMode = true;
					
					processed = true;
				} else {
					this.owner.lastTouchFlag = -1;
				}
			}
		}else if(index == -2){
			if (pointerInfo.getAction() == MotionEvent.ACTION_DOWN) {
				this.owner.lastTouchFlag = index;
				
				processed = true;
			} else if (pointerInfo.getAction() == MotionEvent.ACTION_UP && this.owner.lastTouchFlag < -1) {
				if (this.owner.lastTouchFlag == index) {
					this.owner.lastTouchFlag = -1;
					this.owner.guardMode = true;
					
					processed = true;
				} else {
					this.owner.lastTouchFlag = -1;
				}
			}
		}
		
		return processed;
	}
}
