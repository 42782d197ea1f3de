/*
 * Represents one combatant in a battle. It copies its numbers from CharacterData into base and
 * bonus stat arrays and keeps a list of SkillEffect buffs. A per-tick state machine in update
 * drives the sprite and the overlay animations for hits, misses, crits, blocks, skills and death.
 * advanceState, applyAttack and startSpecialAction each start an action; update and draw then
 * advance and render it. Progress is reported through the ActionCallback with numeric codes, and
 * code 6 is sent where an action ends. The static initiativeMode, shared by every unit, chooses
 * whether getSortKey orders units by speed or by screen position.
 */
package com.eldato.XianMo_OL;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.engine.GameUtil;
import com.eldato.engine.Rankable;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

public class BattleUnit implements Rankable {
	/**
	 * Indexed by the stat and effect-kind constants below. Entries past TYPE_COUNT (17 to 24) name
	 * effect kinds, such as faint, sleep and dispels, rather than stored stats.
	 */
	public static final String statNames[] = {"生命","普通攻击","普通防御","绝技攻击","绝技防御","法术攻击","法术防御","暴击","韧性","命中","闪避",
											"破击","格挡","必杀","怒气","生命上限","速度","晕眩","睡眠","绝对防御","混乱",
											"所有防御","驱散正面效果","驱散负面效果","驱散所有效果"};
	public static final int HP = 0;
	public static final int BASE_ATTACK = 1;
	public static final int BASE_DEFENSE = 2;
	public static final int LEARNED_ATTACK = 3;		
	public static final int LEARNED_DEFENSE = 4;
	public static final int MAGIC_ATTACK = 5;
	public static final int MAGIC_DEFENSE = 6;
	public static final int CRIT_RATE = 7;			//Critical 意思是暴击
	public static final int ENDURANCE = 8;
	public static final int HIT_RATE = 9;
	public static final int DODGE_RATE = 10;
	public static final int BREAK_RATE = 11;
	public static final int BLOCKING_RATE = 12;
	public static final int CERTAIN_KILL_RATE = 13;
	public static final int MOM = 14;
	public static final int MAX_HP = 15;
	public static final int SPEED = 16;
	/**
	 * SLEEP, FAINT, ABS_DEFENSE and CONFUSED are 17 or higher, so they have no slot in the stat
	 * arrays. They are only matched against an effect's params[1] in hasEffectOf.
	 */
	public static final int SLEEP = 18;
	public static final int FAINT = 17;
	public static final int ABS_DEFENSE = 19;
	public static final int CONFUSED = 20;
	/**
	 * The stat arrays hold indices 0 to 16. describeRevert and updateEffects test params[1]
	 * against this value to tell a plain stat from a combined kind such as 21.
	 */
	public static final int TYPE_COUNT = 17;		//数值属性的个数
	/**
	 * Values for state, handled by setState and update. SKILL_DYING is the state used while
	 * casting a skill, and MOVING_TO_SPOT is the counterattack action.
	 */
	public static final byte STANDING = 0;
	public static final byte MOVING_TO_TARGET = 1;
	public static final byte SKILL_DYING = 2;
	public static final byte ACTING = 3;
	public static final byte MOVING_TO_SPOT = 4;
	public static final byte DYING = 5;
	public static final byte SPECIAL = 6;
	
	/**
	 * Permanent values changed by damage and per-round effects. setBaseStat keeps them at 0 or
	 * above and keeps HP at or below MAX_HP.
	 */
	public long[] baseStats = new long[TYPE_COUNT];
	/**
	 * Temporary buff amounts, added by buffs and subtracted again by describeRevert. getStat
	 * returns base plus bonus.
	 */
	public long[] bonusStats = new long[TYPE_COUNT];
	/**
	 * Holds SkillEffect objects. params[1] is the affected stat or kind, params[2] is 0 for
	 * per-round changes or 1 for bonus buffs, and params[3] is the duration.
	 */
	public ArrayList effects = new ArrayList();
	
	Battle battle;
	public int typeId;
	public String name;
	public byte team;
	public byte attackType;
	public String spriteName;
	public boolean flipped;
	public int level;
	public int rank;
	public int maxMp;
	public int maxSp;
	public int mode;
	public int faction;
	public int levelTable[][];
	public boolean worldBoss;
	public byte unitType;
	public byte minHitRate;
	public byte maxCritRate;
	public byte maxBlockRate;
	public byte teamIndex;
	public byte slotIndex;
	public byte side;
	public byte gridX;
	public byte gridY;
	public String sideText;
	public String hPosText;
	public String vPosText;
	public String levelText;
	public StageData animations;
	public Animation2 sprite;
	public boolean finished;
	public boolean dead;
	public byte state;
	public byte fadePercent;
	public int spriteWidth;
	public boolean acting;
	public byte lastAction;
	public boolean retreating;
	public byte moveSteps;
	public byte moveProgress;
	public byte returnSteps;
	public byte returnProgress;
	public byte facingStep;
	
	private BattleEffect counterEffect;
	private boolean hitEffectShown;
	private HitNumberEffect hitNumber;
	private boolean waitingForAlly;
	private boolean delayFlag;
	private boolean hasAltAnim;
	private int homeX;
	private int homeY;
	private Animation2 auraAnim;
	private Image hpBarBack;
	private Image hpBarFill;
	private Animation2 altAnimation;
	private boolean secondaryActive;
	private boolean secondaryHit;
	private boolean missShown;
	private BattleEffect missEffect;
	private boolean critShown;
	private BattleEffect critEffect;
	private boolean blockShown;
	private Animation2 blockAnim;
	private boolean attackShown;
	private Animation2 attackAnim;
	private boolean deathShown;
	private Animation2 deathAnim;
	private boolean skillShown;
	private Animation2 skillAnim;
	private boolean skill2Shown;
	private Animation2 skill2Anim;
	private boolean buffShown;
	private boolean buffFading;
	private boolean buffPeaked;
	private byte buffAlpha;
	private boolean counterShown;
	public byte hitStreak;
	public int tieBreaker;
	public byte missStreak;
	public long spareLong;
	private ActionCallback listener;
	/**
	 * Static, so it is shared by every unit. 0 sorts by speed and 1 sorts by screen position;
	 * resize switches it to 1.
	 */
	public static byte initiativeMode;

	/**
	 * Copies CharacterData into fields and base stats, builds the sprite at the home position (sx,
	 * sy), and loads the aura and HP-bar images. Side 1 is drawn flipped.
	 */
	public BattleUnit(Battle battle, byte type, byte ti, CharacterData ch, int sx, int sy, byte fc, 
			byte x, byte y, ActionCallback aa, int index) {
		this.battle = battle;
		typeId = ch.number;
		name = ch.name;
		team = ch.prof;
		attackType = Battle.getProfessionType(team);
		spriteName = ch.description;
		flipped = ch.special;
		level = ch.level;
		rank = ch.initialHp;
		maxMp = ch.force;
		maxSp = ch.skill;
		mode = ch.magic;
		faction = ch.skillNum;
		levelTable = ch.skillTable;
		worldBoss = ch.dead;
		baseStats[MOM] = ch.mom;
		baseStats[BASE_ATTACK] = ch.commonAtk;
		baseStats[BASE_DEFENSE] = ch.commonDef;
		baseStats[LEARNED_ATTACK] = ch.skillAtk;
		baseStats[LEARNED_DEFENSE] = ch.skillDef;
		baseStats[MAGIC_ATTACK] = ch.magicAtk;
		baseStats[MAGIC_DEFENSE] = ch.magicDef;
		baseStats[CRIT_RATE] = ch.crit;
		baseStats[ENDURANCE] = ch.tough;
		baseStats[HIT_RATE] = ch.hit;
		baseStats[DODGE_RATE] = ch.dodge;
		baseStats[BREAK_RATE] = ch.destroy;
		baseStats[BLOCKING_RATE] = ch.blocking;
		baseStats[CERTAIN_KILL_RATE] = ch.kill;
		baseStats[HP] = ch.hp;
		baseStats[MAX_HP] = ch.maxHp;
		baseStats[SPEED] = ch.speed;
		unitType = type;
		teamIndex = ti;
		slotIndex = (byte)index;
		side = fc;
		gridX = x;
		gridY = y;
		sideText = fc == 0 ? "左方" : "右方";
		// Only unitType 0 gets grid text and per-profession rate limits. The profession index
		// comes from Battle.professionIds.
		if (type == 0) {			
			hPosText = "横向：" + x;
			vPosText = "纵向：" + y;
			int i = CommonUtil.indexOf(Battle.professionIds, team);
			minHitRate = Battle.professionStatA[i];
			maxCritRate = Battle.professionStatB[i];
			maxBlockRate = Battle.professionStatC[i];
		} else if (type == 1) {
			hPosText = "";			
			vPosText = "";
		}		
		levelText = Battle.getSkillName(faction);
		sprite = CommonUtil.loadAnimation((Animation2)null, "/battlesprite/" + spriteName, ch.actionRange, false);
		short[] rect = sprite.getMarker(3);
		if (rect == null) {
			rect = sprite.getFrameRect(0, 0);
		}
		// Right edge of marker 3, or of the first frame if there is no marker. The
		// MOVING_TO_TARGET step uses it to place this unit beside its target.
		spriteWidth = rect[2] + rect[0];
		homeX = sx;
		homeY = sy;
		sprite.setFlip(fc == 1);
		sprite.setPosition(sx, sy);		
		setState(STANDING);
		auraAnim = CommonUtil.loadAnimation((Animation2)null, "/battle/maxmom.av", 16, false);
		auraAnim.setPosition(sprite.x, sprite.y);
		hpBarBack = CommonUtil.loadImage((Image)null, "/battle/bar_bg_mini.png", 16, true);
		hpBarFill = CommonUtil.loadImage((Image)null, "/battle/bar_hp_mini.png", 16, true);
		// Per-tick horizontal step of the ACTING recoil: +5 px for side 1 and -5 px for side 0.
		facingStep = (byte)(fc == 1 ? 5 : -5);
		listener = aa;
		animations = new StageData(ch.skillNum);
	}

	/**
	 * Moves the sprite, every effect icon and the aura to one point. Because y changes, it sets
	 * position ordering and re-sorts battle.drawUnits so the draw order follows the new position.
	 */
	private void resize(int x, int y) {
		sprite.setPosition(x, y);
		for (int i = 0; i < effects.size(); i++) {
			SkillEffect effect = (SkillEffect)effects.get(i);
			if (effect.icon != null) effect.icon.setPosition(x, y);
		}
		auraAnim.setPosition(x, y);
		initiativeMode = 1;
		GameUtil.sort(battle.drawUnits, 0);
	}

	/**
	 * Sprite action index: STANDING uses 0, MOVING_TO_TARGET and MOVING_TO_SPOT use 1, and
	 * SKILL_DYING uses 2. ACTING and SPECIAL only change the state field and keep the current
	 * sprite action.
	 */
	private void setState(byte state1) {
		state = state1;
		if (state1 == STANDING || state1 == MOVING_TO_TARGET 
				|| state1 == SKILL_DYING || state1 == MOVING_TO_SPOT) {
			int index = 0;
			if (state1 == STANDING) index = 0;
			else if (state1 == MOVING_TO_TARGET) index = 1;
			else if (state1 == MOVING_TO_SPOT) {
				// Entering the counterattack also starts the "counter" image above the sprite.
				// update keeps MOVING_TO_SPOT until that image finishes.
				counterEffect = new BattleEffect(this, "/battle/counter.png", sprite.x, sprite.y - sprite.getFrameRect(0, 0)[3], 10);
				counterShown = true;
				index = 1;
			}
			else if (state1 == SKILL_DYING) index = 2;
			sprite.setAction(index);
			sprite.setFrame(0);
			if (state1 == SKILL_DYING) {
				// Starts the fade-in of the skill name drawn above the unit. update raises
				// buffAlpha until it peaks.
				buffShown = true;
			}
		} else if (state1 == DYING) {
			deathAnim = CommonUtil.loadAnimation(deathAnim, "/battle/pea_death.av", 16, true);
			deathAnim.setPosition(sprite.x, sprite.y);
			deathAnim.setFrame(0);
			deathShown = true;
			// The death sound and animation start once on entering DYING. update keeps the sprite
			// animating while deathShown is set.
			Battle.sound.play(Battle.deathSoundId, 1);
		}
	}

	/**
	 * Loads every image and animation that applyAttack and setState create during combat, and
	 * discards the returned objects.
	 */
	public static void preloadResources() {
		CommonUtil.loadImage((Image)null, "/battle/miss.png", 16, false);
		CommonUtil.loadImage((Image)null, "/battle/crit.png", 16, false);
		CommonUtil.loadAnimation((Animation2)null, "/battle/blocking.av", 16, false);
		CommonUtil.loadAnimation((Animation2)null, "/battle/beatk.av", 16, false);
		CommonUtil.loadAnimation((Animation2)null, "/battle/beatk2.av", 16, false);
		CommonUtil.loadAnimation((Animation2)null, "/battle/pea_death.av", 16, false);
		CommonUtil.loadImage((Image)null, "/battle/counter.png", 16, false);
		CommonUtil.loadImage((Image)null, "/battle/num.png", 16, false);
	}

	/**
	 * Runs only when HP is 0 or below. It drops all effects without reverting their bonuses, then
	 * sends callback 7 with "team,gridX,gridY", for example "1,2,0".
	 */
	private void onDeath() {
		if (getStat(HP) <= 0L) {
			effects.clear();
			listener.onCallback(7, teamIndex + "," + gridX + "," + gridY);
		}
	}

	public long getSpeed() {
		return getStat(SPEED);
	}

	public long getBaseStat(int index) {
		return baseStats[index];
	}
	
	/**
	 * Action 0 starts a normal attack (MOVING_TO_TARGET) and action 1 starts a skill
	 * (SKILL_DYING). Other values change nothing.
	 */
	public void advanceState(byte action) {
		if (action == 0) {
			setState(MOVING_TO_TARGET);
		} else if (action == 1) {
			setState(SKILL_DYING);
		}
	}

	/**
	 * status 0 to 3 are hits (1 crit, 2 and 3 block), 4 is a miss, and 3 also makes the unit
	 * counter later in update. The damage is added to HP, so a hit passes a negative amount.
	 */
	public void applyAttack(byte status, long damage) {
		// Effects flagged params[7] == 1 end when the unit is hit. Bonus-type effects (params[2]
		// == 1) are reverted first, and i-- keeps the loop on the element that slid into the
		// removed slot.
		for (int i = 0; i < effects.size(); i++) {
			//受到攻击后即消失的效果
			if (((SkillEffect)effects.get(i)).params[7] == 1) {
				if (((SkillEffect)effects.get(i)).params[2] == 1) describeRevert((SkillEffect)effects.get(i));
				effects.remove(i);
				i--;
			}
		}
		if (status == 0 ||
				status == 1 ||
				status == 2 ||
				status == 3) {
			// Absolute defense replaces any damage with -1. For example, HP 500 becomes 499. This
			// call also creates hitNumber, which the crit and block code below reads for
			// positioning.
			changeBaseStat(HP, hasEffectOf(new int[]{ABS_DEFENSE}) ? -1 : damage);
			attackAnim = CommonUtil.loadAnimation((Animation2)null, 
							status == 1 ? "/battle/beatk2.av" : "/battle/beatk.av", 16, true);
			attackAnim.setPosition(sprite.x, sprite.y - 50);
			attackAnim.setFrame(0);
			attackShown = true;
			if (status == 1) {
				critEffect = new BattleEffect(this, "/battle/crit.png", sprite.x, sprite.y - sprite.getFrameRect(0, 0)[3], 10);
				// Widens the damage-number layout by the crit image width, then places the crit
				// image at the number's x.
				hitNumber.reserveWidth((critEffect.image.getWidth()));
				critEffect.x = hitNumber.imageX;
				critShown = true;
			} else if (status == 2 || status == 3) {
				blockAnim = CommonUtil.loadAnimation(blockAnim, "/battle/blocking.av", 16, true);
				int width = blockAnim.getFrameRect(0, 0)[2] - blockAnim.getFrameRect(0, 0)[0];
				hitNumber.reserveWidth(width);
				blockAnim.setPosition(hitNumber.imageX  - width / 2, sprite.y - sprite.getFrameRect(0, 0)[3]);
				blockAnim.setFrame(0);
				blockShown = true;
			}
			// Hits recoil one step and return at once; misses step 3 times, hold 5 ticks, then
			// step back. The ACTING branch of update performs this.
			moveSteps = 1;
			Battle.sound.play(Battle.hurtSoundId, 1);
		} else if (status == 4) {
			missEffect = new BattleEffect(this, "/battle/miss.png", sprite.x, sprite.y - sprite.getFrameRect(0, 0)[3], 3);
			missShown = true;
			moveSteps = 3;
			returnSteps = 5;
		}
		acting = true;
		lastAction = status;
		// update reads lastAction in ACTING: 3 leads to MOVING_TO_SPOT, anything else to STANDING.
		setState(ACTING);
	}

	/**
	 * Goes through setBaseStat, so the result is clamped. Any HP change, including 0, shows a
	 * number popup over the sprite.
	 */
	public void changeBaseStat(int type, long amount) {
		setBaseStat(type, baseStats[type] + amount);
		if (type == HP) {
			hitNumber = new HitNumberEffect(this, amount, sprite.x, sprite.y - sprite.getFrameRect(0, 0)[3]);
			hitEffectShown = true;
		}
	}

	/**
	 * Plays the skill's first model on this unit. It is flipped when the unit whose turn it is
	 * (battle.currentIndex) is on side 1.
	 */
	public void playFirstAnimation(StageData stage) {
		skillAnim = stage.firstEnemyModel;
		skillAnim.setFlip(battle.allUnits[battle.currentIndex].side == 1);
		skillAnim.setPosition(sprite.x, sprite.y);
		skillShown = true;
	}

	/**
	 * An effect with the same id and value replaces the existing one; the old one's bonus is
	 * reverted if it was bonus-type. Otherwise the effect is appended. The icon is placed on the
	 * sprite and flipped for side 1 either way.
	 */
	public void addEffect(SkillEffect buff) {
		boolean flag = false;
		if (buff.icon != null) {
			buff.icon.setPosition(sprite.x, sprite.y);
			buff.icon.setFlip(side == 1);
		}		
		int i;
		for (i = 0; i < effects.size(); i++) {
			if (((SkillEffect)effects.get(i)).id == buff.id
				&& ((SkillEffect)effects.get(i)).value ==  buff.value) {
				flag = true;
				break;
			}
		}
		if (flag) {
			String text = ((SkillEffect) effects.get(i)).params[2] == 1 ? describeRevert((SkillEffect) effects.get(i)) : "";
			effects.set(i, buff);
			DebugLog.println("有相同的技能效果(技能编号" + buff.id + "，效果下标：" + buff.value
				 + ")执行替换 移除属性清单：\r\n" + text, battle.logBuffer);
		} else {
			effects.add(buff);
			DebugLog.println("加入持续效果(技能编号" + buff.id + "，效果下标：" + buff.value + ")", battle.logBuffer);
		}
	}

	public void draw(GL10 g) {
		// A dead unit draws only its alternate animation, and only when hasAltAnim is set.
		if (dead) {
			if (hasAltAnim) altAnimation.draw(g);
			return;
		}		
		sprite.draw(g);
		// The aura and HP bar are drawn only for unitType 0 while not dying. The aura appears once
		// MOM reaches 100.
		if (state != DYING && unitType == 0) {
			if (this.getStat(MOM) >= 100) {
				auraAnim.draw(g);
			}
			Image.setFiltering(false);
			hpBarBack.draw(g, sprite.x, sprite.y + sprite.getFrameRect(0, 0)[1], 33);
			Image.setFiltering(true);
			// Clips the fill image to width × HP / MAX_HP. For example, a 60 px bar at HP 250 of
			// 1000 shows 15 px.
			Graphics.getInstance(g).setClip(g, sprite.x - hpBarBack.getWidth() / 2, 
					sprite.y + sprite.getFrameRect(0, 0)[1] - hpBarBack.getHeight(), 
					(int)(hpBarBack.getWidth() * getStat(HP) / getStat(MAX_HP)), hpBarBack.getHeight());
			hpBarFill.draw(g, sprite.x, sprite.y + sprite.getFrameRect(0, 0)[1], 33);
			Graphics.getInstance(g).clearClip(g);
		}
		for (int i = 0; i < effects.size(); i++) {
			SkillEffect buff = (SkillEffect)effects.get(i);
			if (buff.icon != null) {
				// Icons fade along with the sprite. At fadePercent 30 the icon alpha is 70 × 255 /
				// 100 = 178.
				if (fadePercent > 0) buff.icon.setAlpha((((100 - fadePercent) * 255) / 100));
				buff.icon.draw(g);
			}
		}	
		if (missShown) missEffect.draw(g);
		if (critShown) critEffect.draw(g);
		if (blockShown) blockAnim.draw(g);
		if (attackShown) attackAnim.draw(g);
		if (skillShown) skillAnim.draw(g);
		if (skill2Shown) skill2Anim.draw(g);
		if (deathShown) deathAnim.draw(g);
		if (buffShown) {
			// Maps buffAlpha (0 to 100) to 0 to 255 and moves it into the top byte, so both colors
			// fade with it.
			int alpha = (buffAlpha * 255 / 100) << 24;
			float fontSize = Battle.textPaint.getTextSize();
			// textPaint is static and shared, so the previous size is restored after drawing.
			Battle.textPaint.setTextSize(23);
			Graphics.getInstance(g).drawString(g, animations.name, sprite.x, sprite.y - sprite.getFrameRect(0, 0)[3], 0xffef00 | alpha, 0xff0000 | alpha, 33, Battle.textPaint);
			Battle.textPaint.setTextSize(fontSize);
		}
		if (counterShown) counterEffect.draw(g);
		if (hitEffectShown) hitNumber.draw(g);
	}

	/**
	 * True if any effect's params[1] equals any listed kind. An empty list or an empty types array
	 * gives false.
	 */
	public boolean hasEffectOf(int[] types) {
		boolean found = false;
		for (int i = 0; i < effects.size(); i++) {
			SkillEffect se = (SkillEffect) effects.get(i);
			for (int j = 0; j < types.length; j++) {
				if (se.params[1] == types[j]) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	public long getStat(int type) {
		return baseStats[type] + bonusStats[type];
	}

	/**
	 * Subtracts the effect's bonus from bonusStats and returns a log line. addBonusStat floors
	 * each value at 0. Kinds that are neither below 17 nor 21 change nothing and give "".
	 */
	public String describeRevert(SkillEffect buff) {
		StringBuffer sb = new StringBuffer();
		int statType = buff.params[1];
		if (statType < TYPE_COUNT) {
			addBonusStat(statType, -buff.damage);
			sb.append("还原附加属性：" + statNames[statType]
			                                 + " " + -buff.damage
							                 + "\r\n");
		} else if (statType == 21) {	//所有防御
			// Kind 21 lowers the three defense stats by damage plus their own extra amounts. For
			// example, damage 10 and attackBonus 5 remove 15 from BASE_DEFENSE.
			int atk = buff.damage + buff.attackBonus;
			int def = buff.damage + buff.defenseBonus;
			int spd = buff.damage + buff.speedBonus;
			addBonusStat(BASE_DEFENSE, -atk);
			addBonusStat(LEARNED_DEFENSE, -def);
			addBonusStat(MAGIC_DEFENSE, -spd);
			sb.append("还原附加属性：" + statNames[statType]
			                                	+ " " + -atk + "," + -def + "," + -spd
			                                    + "\r\n");
		}
		return sb.toString();
	}

	/**
	 * Called once per tick. The state branch runs first, then every overlay (icons, block, miss,
	 * crit, hit, skill models, death, skill name, counter, number) advances, and each overlay
	 * hides itself on its last frame.
	 */
	public void update() {
		if (state == STANDING) {
			if (getStat(HP) > 0L) {
				sprite.nextFrame(true);
			} else {
				// A unit at 0 HP while standing is marked finished and starts fading out.
				finished = true;
				setState(DYING);
			}
		} else if (state == MOVING_TO_TARGET) {
			// A frame carrying marker 1 is the moment of impact and is reported as callback 4.
			if (sprite.getMarker(1) != null) {
				listener.onCallback(4, null);
			}			
			if (sprite.getFrame() >= sprite.getFrameCount() - 1) {	//动画播放完毕
				if (!delayFlag) {
					// At the last frame, a unit that jumped to its target goes home unless the
					// target is countering while alive (lastAction 3, HP above 0). After going
					// home it stays in this state one more tick, then takes the else branch.
					if (waitingForAlly && !(battle.targets[0].lastAction == 3 && battle.targets[0].getStat(HP) > 0L)) {
						resize(homeX, homeY);
						waitingForAlly = false;
					} else {
						setState(STANDING);
						finished = true;
						// When waiting for a counter, callback 6 is held back; the ACTING branch
						// sends it after the counter ends.
						if (!waitingForAlly) listener.onCallback(6, null);						
					}
				} else {
					delayFlag = false;
				}				
			} else {
				// Units whose profession is in beCounterProfessions are first moved beside target
				// 0. The offset is the sum of both sprite widths, negated for side 0, so they
				// stand on the near side.
				if (GameUtil.contains(Battle.beCounterProfessions, team)
					&& !waitingForAlly) {
					BattleUnit tar = battle.targets[0];
					int offset = spriteWidth + tar.spriteWidth;
					if (side == 0)
						offset = -offset;
					resize(tar.sprite.x + offset, tar.sprite.y);
					waitingForAlly = true;
				} else if (waitingForAlly && sprite.getFrame() == 0 && !delayFlag) {
					// After the jump, frame 0 is held for one tick. delayFlag is consumed again at
					// the last frame.
					delayFlag = true;
				} else {
					sprite.nextFrame(false);
				}
			}
		} else if (state == SKILL_DYING) {
			// A skill with an enemy entry starts its first model at frame 0. While that model
			// runs, the caster's sprite pauses (see below). Its marker 1 gives callback 2, and it
			// resets when it ends.
			if (animations.firstEnemyEntry != null && sprite.getFrame() == 0) {
				listener.onCallback(0, null);
				secondaryActive = true;
			}
			// The caster's marker 1 gives callback 1 and starts the second model, whose own marker
			// 1 gives callback 3.
			if (sprite.getMarker(1) != null) {
				listener.onCallback(1, null);
				secondaryHit = true;
			}
			if (secondaryActive) {
				if (animations.firstEnemyModel.getMarker(1) != null) {
					listener.onCallback(2, null);
				}
				if (animations.firstEnemyModel.getFrame() >= animations.firstEnemyModel.getFrameCount() - 1) {
					animations.firstEnemyModel.setFrame(0);
					secondaryActive = false;
				}
			}
			if (secondaryHit) {
				if (animations.firstRewardModel.getMarker(1) != null) {
					listener.onCallback(3, null);
				}
			}
			// The skill ends only when both the caster and the second model reach their last
			// frame. The name text then starts fading and callback 6 is sent.
			if (sprite.getFrame() >= sprite.getFrameCount() - 1
					&& animations.firstRewardModel.getFrame() >= animations.firstRewardModel.getFrameCount() - 1) {
				setState(STANDING);
				animations.firstRewardModel.setFrame(0);
				secondaryHit = false;
				buffFading = true;
				finished = true;
				listener.onCallback(6, null);
			} else {
				if (secondaryActive) {
					animations.firstEnemyModel.nextFrame(false);
				}
				if (secondaryHit) {
					animations.firstRewardModel.nextFrame(false);
				}
				if (!secondaryActive) {
					sprite.nextFrame(false);
				}
			}
		} else if (state == ACTING) {
			// Recoil: the sprite moves facingStep for moveSteps ticks, waits returnSteps ticks,
			// then moves back the same number of ticks. A miss on side 0 goes -15 px over 3 ticks,
			// holds 5 ticks, then returns over 3 ticks.
			if (moveSteps > 0) {
				if (!retreating) {
					sprite.x += facingStep;
					moveProgress++;
					if (moveProgress >= moveSteps) {
						moveProgress = moveSteps;
						retreating = true;
					}
				} else {
					if (returnSteps > 0 && returnProgress < returnSteps) {
						returnProgress++;
					} else {
						sprite.x -= facingStep;
						moveProgress--;
						if (moveProgress <= 0) {
							moveProgress = 0;
							moveSteps = 0;
							retreating = false;
							returnSteps = 0;
							returnProgress = 0;
						}
					}
				}				
			}
			// Nothing proceeds until the recoil and the hit and second-skill overlays end. The
			// crit, miss and block popups must also end before the unit stands or counters.
			if (moveSteps == 0 && !attackShown && !skill2Shown) {
				// This unit is waiting on a counter from target 0. It goes home, if alive, only
				// once the target has left MOVING_TO_SPOT, then ends the action.
				if (waitingForAlly && battle.targets[0].lastAction == 3) {
					if (battle.targets[0].state != MOVING_TO_SPOT) {									
						if (getStat(HP) > 0L) {
							resize(homeX, homeY);
						}
						waitingForAlly = false;							
						listener.onCallback(6, null);	
					}
				} else {
					if (getStat(HP) > 0L) {
						if (!blockShown && !critShown && !missShown) {
							if (lastAction == 3) {
								setState(MOVING_TO_SPOT);
							} else {
								setState(STANDING);
								acting = false;
								listener.onCallback(6, null);
							}
						}
					} else {
						setState(DYING);
					}
				}				
			}
		} else if (state == MOVING_TO_SPOT) {			
			if (sprite.getMarker(1) != null) {
				listener.onCallback(5, null);
			}
			// The counterattack ends at its last frame, but only after the "counter" image has
			// finished.
			if (sprite.getFrame() >= sprite.getFrameCount() - 1 && !counterShown) {
				setState(STANDING);
				acting = false;								
				listener.onCallback(6, null);
			} else {
				sprite.nextFrame(false);
			}
		} else if (state == DYING) {
			if (!dead) {
				// Fades 10% per tick, so the sprite is invisible after 10 ticks. The death logic
				// runs once both the fade and the death overlay are done.
				if (fadePercent < 100) {
					fadePercent += 10;
					sprite.setAlpha((((100 - fadePercent) * 255) / 100));
				}
				if (deathShown || fadePercent < 100) {
					sprite.nextFrame(false);
				} else {
					onDeath();
					acting = false;
					dead = true;
					listener.onCallback(6, null);
					DebugLog.print("'(" + (int)slotIndex + ")", battle.actionLog);
				}
			}
		} else if (state == SPECIAL) {
			// Start of the unit's turn: per-round effects (params[2] == 0) apply and count down. A
			// fainted or sleeping unit then skips its turn with callback 6; otherwise callback 8
			// asks for an action.
			updateEffects(0);
			if (getStat(HP) > 0L) {
				if (hasEffectOf(new int[]{FAINT, SLEEP})) {
					setState(STANDING);
					finished = true;
					listener.onCallback(6, null);
				} else {
					listener.onCallback(8, null);
				}
			} else {
				finished = true;
				setState(DYING);
			}
		}		
		if (getStat(MOM) >= 100) auraAnim.nextFrame(true);
		for (int i = 0; i < effects.size(); i++) {
			if (((SkillEffect)effects.get(i)).icon != null) 
				((SkillEffect)effects.get(i)).icon.nextFrame(true);
		}
		if (blockShown) {
			if (blockAnim.getFrame() >= blockAnim.getFrameCount() - 1) {
				blockShown = false;
			} else {
				blockAnim.nextFrame(false);
			}
		}
		if (missShown) {
			if (missEffect.isFinished()) {
				missShown = false;
			} else {
				missEffect.update();
			}
		}
		if (critShown) {
			if (critEffect.isFinished()) {
				critShown = false;
			} else {
				critEffect.update();
			}
		}
		if (attackShown) {
			if (attackAnim.getFrame() >= attackAnim.getFrameCount() - 1) {
				attackShown = false;
			} else {
				attackAnim.nextFrame(false);
			}
		}
		if (skillShown) {
			if (skillAnim.getFrame() >= skillAnim.getFrameCount() - 1) {
				skillAnim = null;
				skillShown = false;
			} else {
				skillAnim.nextFrame(false);
			}
		}
		if (skill2Shown) {
			if (skill2Anim.getFrame() >= skill2Anim.getFrameCount() - 1) {
				skill2Anim = null;
				skill2Shown = false;
			} else {
				skill2Anim.nextFrame(false);
			}
		}
		if (deathShown) {
			if (deathAnim.getFrame() >= deathAnim.getFrameCount() - 1) {
				deathShown = false;
			} else {
				deathAnim.nextFrame(false);
			}
		}
		if (buffShown) {
			if (buffPeaked) {
				if (buffFading) {
					// The name text fades in by 25 per tick to 100, holds until the skill ends and
					// sets buffFading, then fades out by 25 per tick.
					buffAlpha -= 25;
					if (buffAlpha <= 0) {
						buffFading = false;
						buffShown = false;
						buffPeaked = false;
					}
				}
			} else {
				buffAlpha += 25;
				if (buffAlpha >= 100) buffPeaked = true;
			}
		}
		if (counterShown) {
			if (counterEffect.isFinished()) {
				counterShown = false;
			} else {
				counterEffect.update();
			}
		}
		if (hitEffectShown) {
			if (hitNumber.isFinished()) {
				hitEffectShown = false;
			} else {
				hitNumber.update();
			}
		}
		if (dead && hasAltAnim) altAnimation.nextFrame(true);
	}

	public void setBaseStat(int type, long amount) {
		baseStats[type] = amount;		
		if (baseStats[type] < 0L) baseStats[type] = 0L;	//下限
		if (type == HP && baseStats[HP] > getStat(MAX_HP))
			baseStats[HP] = getStat(MAX_HP);//上限，注意必须在设置了新的血量之后进行
	}

	public void playSecondAnimation(StageData stage) {
		skill2Anim = stage.firstRewardModel;
		skill2Anim.setFlip(battle.allUnits[battle.currentIndex].side == 1);
		skill2Anim.setPosition(sprite.x, sprite.y);
		skill2Shown = true;
	}

	public void startSpecialAction() {
		setState(SPECIAL);
	}

	/**
	 * wheel selects which effects count this call: 0 for per-round, 1 for bonus type. Matching
	 * effects advance their kind counter, and per-round ones apply their damage to base stats.
	 */
	public void updateEffects(int wheel) {
		SkillEffect effect;
		int dur, type, stat;
		StringBuffer sb = new StringBuffer();
		sb.append("更新持续效果：\r\n");
		for (int i = 0; i < effects.size(); i++) {
			effect = (SkillEffect)effects.get(i);
			type = effect.params[2];
			stat = effect.params[1];
			dur = effect.params[3];
			if (type == wheel) {
				//每回合持续改变属性的效果
				if (type == 0) {
					if (stat < TYPE_COUNT) {
						changeBaseStat(stat, effect.damage);
						sb.append("持续改变属性：" + statNames[stat]
						                                   + " " + effect.damage
						                                   + "\r\n");
					} else if (stat == 21) {	//所有防御
						int atk = effect.damage + effect.attackBonus;
						int def = effect.damage + effect.defenseBonus;
						int spd = effect.damage + effect.speedBonus;
						changeBaseStat(BASE_DEFENSE, atk);
						changeBaseStat(LEARNED_DEFENSE, def);
						changeBaseStat(MAGIC_DEFENSE, spd);
						sb.append("持续改变属性：" + statNames[stat]
						                                    + " " + atk + "," + def + "," + spd
							                                + "\r\n");
					} else {
						DebugLog.print("有错误的持续技能效果，信息："
								+ effect.id + "," + effect.value);
					}
				}
				// kind counts calls. With duration 3, a per-round effect applies on three calls
				// and is removed during the third, after applying.
				effect.kind++;
			}			
			// Expiry is checked for every effect, matched or not. Expired bonus-type effects are
			// reverted before removal, and i-- keeps the loop index valid.
			if (effect.kind >= dur) {
				//附加属性类效果到期时还原属性
				if (type == 1) {
					sb.append(describeRevert(effect));
				}
				effects.remove(i);
				i--;
			}			
		}
		DebugLog.println(sb.toString(), battle.logBuffer);
	}	

	/**
	 * The bonus is floored at 0. Lowering MAX_HP also trims HP: base HP 900 with MAX_HP dropping
	 * to 800 leaves HP at 800.
	 */
	public void addBonusStat(int type, long amount) {
		bonusStats[type] += amount;
		if (bonusStats[type] < 0L) bonusStats[type] = 0L;	//下限
		if (type == MAX_HP && baseStats[HP] > getStat(MAX_HP))
			baseStats[HP] = getStat(MAX_HP);//上限，注意必须在设置了新的血量之后进行
	}

	/**
	 * 22 removes polarity 0 effects and 23 removes polarity -1 effects. 24 removes all effects.
	 * Bonus-type effects are reverted first in every case, and any other value does nothing.
	 */
	public void removeEffectsOf(int type) {
		SkillEffect effect;
		switch (type) {
		case 22:	//驱散正面效果
		case 23:	//驱散负面效果
			for (int i = 0; i < effects.size(); i++) {
				effect = (SkillEffect)effects.get(i);
				if ((effect.polarity == 0 && type == 22) 
						|| (effect.polarity == -1 && type == 23)) {
					if (effect.params[2] == 1) describeRevert(effect);
					effects.remove(i);
					i--;
				}
			}
			break;
		case 24:	//驱散所有效果
			for (int i = 0; i < effects.size(); i++) {
				effect = (SkillEffect)effects.get(i);
				if (effect.params[2] == 1) describeRevert(effect);
			}
			effects.clear();
			break;
		}		
	}
	
	/**
	 * Speed mode gives speed × 10 + tieBreaker, for example 120 and 3 give 1203. Position mode
	 * gives y × 100000, plus 10000 when on the acting unit's team, plus the distance from screen
	 * centre. For example, y 300, same team and x 100 on an 800-wide screen give 30,010,300.
	 */
	@Override
	public int getSortKey() {
		int key;
		if (initiativeMode == 0) {
			key = (int)(getStat(SPEED) * 10 + tieBreaker);
		} else {
			key = sprite.y * 10000 * 10;
			key += (teamIndex == battle.allUnits[battle.currentIndex].teamIndex ? 1 : 0) * 10000;
			key += Math.abs(battle.screenWidth / 2 - sprite.x);
		}
		return key;
	}
}
