/*
 * Drives a map sprite that wanders at random inside its hitBox, chases the selected team role once
 * the role's box overlaps that hitBox, and starts a fight on contact. Each tick, updateChase first
 * tests for contact, then chooses or refreshes targetPos, then moves x and y toward the target by
 * getSpeed pixels. While it moves, it shows walk action 2 (toward lower x) or 3 (toward higher x),
 * and on arrival it switches to rest action 0 or 1. On contact, while the scene is in state 0, it
 * stores itself as the scene's enemyInfo, then either starts a boss screen's battle or resets the
 * map.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FieldBossView;
import com.eldato.UI.BossMapScreen;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * 追逐的精灵
 */
public class ChaseSprite extends ButtonGroup {

	static byte STATE_IDLE = 0;
	static byte STATE_CHASE = 1;
	static byte STATE_ARRIVED = 2;

	static byte STEP_SIZE = 7;
	/**
	 * STATE_IDLE wanders and STATE_CHASE follows the role; any other value makes updateChase skip
	 * the whole tick.
	 */
	byte state;
	/**
	 * Must be true both for chasing and for random wandering; without it the sprite only finishes
	 * walking to a target it already has.
	 */
	boolean touching;
	int[] tileCoords;
	int[] spriteCoords;
	/**
	 * 可以活动的区域
	 */
	short[] hitBox;
	/**
	 * 路径区域
	 */
	short[] pathBounds;

	/**
	 * Time of the last random target pick; 0 means none has been picked yet, so the first idle
	 * tick picks at once.
	 */
	private long lastMoveTime;
	/**
	 * Where the sprite is walking to; null means it stands still.
	 */
	private short[] targetPos;
	private long retryDelay = 5000L;
	/** The action it stands in (action 0, as updateChase leaves it on arrival). */
	static final byte DEFAULT_ACTION = 0;
	/** Pixels per update; 0 keeps the step of ButtonGroup. */
	private byte step;
	/** The fight it starts on contact: the enemies' ids and positions, its monsters and boss data. */
	int[] enemyIds;
	int[] enemyPos;
	int[] monsterIds;
	int[][] bossData;
	/** The map item that stands for it, removed once it is beaten. */
	int itemId;

	public void setStep(byte step) {
		this.step = step;
	}

	/**
	 * A positive step set through setStep overrides the inherited speed; 0 or below falls back to
	 * ButtonGroup.
	 */
	@Override
	public int getSpeed() {
		return step > 0 ? step : super.getSpeed();
	}

	/** One tick of the scene: wander, chase or start the fight (updateChase). */
	public void update() {
		updateChase();
	}

	public ChaseSprite() {
		super();
		serial = CityScene.nextSerial();
		// the map item that stands for it is itself (CityScene.removeGoodsById once it is beaten):
		// an id below 0, apart from the 0 that every other sprite keeps
		itemId = goodsId = -1 - serial;
		layer = 1;
		setCategory((byte) 5);
	}

	public void updateChase() {
		// Nothing updates while the loading view shows (View.VISIBLE is 0).
		if (App.getInstance().getLoadingView().getVisibility() == 0) {
			return;
		}
		// The do/while(false) lets each check leave the tick with a plain break.
		do {
			// 阻挡不动
			if (!this.isMovable()) {
				break;
			}
			if (this.state != STATE_IDLE && this.state != STATE_CHASE) {
				break;
			}
			// Position and spritePos are collision boxes; index 2 and 3 are read as width and
			// height in the contact test below.
			short[] position = GameData.getInstance().teamRoles[GameData.selfIndex].getCollisionBox(1);
			short[] spritePos = this.getCollisionBox(1);
			//停下来一打架
			if ((position != null) && (spritePos != null)
					&& (GameUtil.boxesOverlap(position, spritePos)
					|| (Math.abs(GameData.getInstance().teamRoles[GameData.selfIndex].x
							- this.x) <= spritePos[2] / 2 + 10 && Math
						.abs(GameData.getInstance().teamRoles[GameData.selfIndex].y
								- this.y) <= spritePos[3] / 2 + 10))) {
				// Outside scene state 0 the tick still ends here, so a sprite in contact stays
				// put.
				if (CityScene.getInstance().state == 0) {
					CityScene.getInstance().enemyInfo = this;
					if (CityScene.getInstance().Ticket) {
						if (CityScene.getInstance().Navigator == -5) {
							if(BossMapScreen.currentInstance() != null) {
								BossMapScreen.currentInstance().startBattle();
							}
						} else if (CityScene.getInstance().Navigator == -6) {
							if(FieldBossView.getInstance() != null) {
								FieldBossView.getInstance().startBattle();
							}
						}
					} else {
						CityScene.getInstance().awardFinished = false;
						CityScene.getInstance().resetMap();
					}
					CityScene.getInstance().resetStatus();
					CityScene.getInstance().releaseResources();
					// Dropping the target stops any walk left over from before the fight.
					targetPos = null;
				}
				break;
			}
			// 尝试追逐
			if (this.touching) {
				if (this.hitBox != null) {
					if (GameUtil.rectsOverlap(this.hitBox[0], this.hitBox[1],
							this.hitBox[2], this.hitBox[3], position[0],
							position[1], position[2], position[3])) {
						// Both states aim at the role's current position, so a chase re-targets on
						// every tick the role stays in the hitBox.
						if (this.state == STATE_IDLE) {
							this.state = STATE_CHASE;
							this.targetPos = new short[] {
									(short) GameData.getInstance().teamRoles[GameData.selfIndex].x,
									(short) GameData.getInstance().teamRoles[GameData.selfIndex].y };
						} else if (this.state == STATE_CHASE) {
							this.targetPos = new short[] {
									(short) GameData.getInstance().teamRoles[GameData.selfIndex].x,
									(short) GameData.getInstance().teamRoles[GameData.selfIndex].y };
						}
					} else {
						// Leaving the hitBox returns the sprite to idle but keeps targetPos, so it
						// still finishes its last step path.
						this.state = STATE_IDLE;
					}
				}
			}
			// 随机走动
			if (state == STATE_IDLE && touching) {
				// A new random point inside the hitBox is chosen at most once every retryDelay ms
				// (5000 by default).
				if ((this.lastMoveTime == 0)
						|| (System.currentTimeMillis() - this.lastMoveTime) > retryDelay) {
					this.lastMoveTime = System.currentTimeMillis();
					this.targetPos = new short[] {
							(short) CommonUtil.randomInt(hitBox[0],
									hitBox[0] + hitBox[2]),
							(short) CommonUtil.randomInt(hitBox[1],
									hitBox[1] + hitBox[3]) };
				}
			}
			// 移动
			if ((this.targetPos != null) && (this.hitBox != null)) {
				boolean arrivedX = false;
				boolean arrivedY = false;

				int step = this.getSpeed();

				// 追逐
				if (this.targetPos[0] < this.x) {
					if (this.x - step >= this.targetPos[0]) {
						this.x -= step;
					} else {
						// The last step is shortened to land exactly on the target: x=100, target
						// 95, step 7 gives 93 < 95, so x moves by 5 to 95.
						this.x -= this.x - this.targetPos[0];
					}
					// The action is changed only when it differs from the current one.
					if (this.animation.getAction() != 2) {
						this.setAction(2);
					}
					if (this.targetPos[0] == this.x) {
						arrivedX = true;
					}
				} else if (this.targetPos[0] > this.x) {
					if (this.x + step <= this.targetPos[0]) {
						this.x += step;
					} else {
						this.x += this.targetPos[0] - this.x;
					}
					if (this.animation.getAction() != 3) {
						this.setAction(3);
					}
					if (this.targetPos[0] == this.x) {
						arrivedX = true;
					}
				} else {
					// With x already on target, action 2 is shown even while the sprite still
					// moves vertically.
					arrivedX = true;
					if (this.animation.getAction() != 2) {
						this.setAction(2);
					}
				}

				if (this.targetPos[1] < this.y) {
					if (this.y - step >= this.targetPos[1]) {
						this.y -= step;
					} else {
						this.y -= this.y - this.targetPos[1];
					}
					if (this.targetPos[1] == this.y) {
						arrivedY = true;
					}
				} else if (this.targetPos[1] > this.y) {
					if (this.y + step <= this.targetPos[1]) {
						this.y += step;
					} else {
						this.y += this.targetPos[1] - this.y;
					}
					if (this.targetPos[1] == this.y) {
						arrivedY = true;
					}
				} else {
					arrivedY = true;
				}

				// Only when both axes match is the target cleared; walking action 2 maps to rest 0
				// and 3 to rest 1.
				if (arrivedX && arrivedY) {
					this.targetPos = null;
					if (this.animation.getAction() == 2) {
						this.setAction(0);
					} else if (this.animation.getAction() == 3) {
						this.setAction(1);
					}
				}
			}
		} while (false);
	}

	@Override
	public void draw(GL10 gl) {
		if (animation != null) {
			animation.draw(gl);
		}
		// Outlines the hitBox from (x, y) to (x + width, y + height) over the animation.
		if (hitBox != null) {
			Graphics gh = Graphics.getInstance(gl);
			gh.drawRect(
					gl,
					hitBox[0],
					hitBox[1],
					hitBox[0] + hitBox[2],
					hitBox[1] + hitBox[3],
					-16776961, false);
		}
	}
}
