/*
 * Works out one skill's effect from its parameter row: summed damage, three stat bonuses for
 * effect type 21, and a polarity of 0 or -1, all fixed once in the constructor.
 */
package com.eldato.XianMo_OL;

import com.eldato.engine.graphics.Animation2;

public class SkillEffect {

	// property
	public int kind;
	public int id;
	public int value;
	public int[] params; // [1]: effect type, [4]: icon id, from [8] on: triples of source, stat, value
	public Animation2 icon;
	public int damage;
	public BattleUnit target;
	public BattleUnit attacker;

	/**
	 * 0 when the effect counts as non-negative and -1 when negative; effect types not handled
	 * below keep the default 0.
	 */
	public byte polarity;

	public int attackBonus;
	public int defenseBonus;
	public int speedBonus;

	public SkillEffect(Battle battleUnit, int skillId, int val, int[] skillData,
			BattleUnit caster, BattleUnit target, boolean byEnemy) {

		this.id = skillId;
		this.value = val;
		this.params = skillData;

		if (skillData[4] != 0) {
			this.icon = Battle.loadSkillIcon(skillData[4]);
		}

		// calculate skill effect
		this.attacker = caster;

		this.target = target;

		// Types below 17 and type 21 sum their amounts; types 17 to 20 skip straight to the
		// polarity step.
		if (skillData[1] < 17 || skillData[1] == 21) {

			// Reads triples from index 8; the bound j < length - 2 keeps j + 2 inside the array
			// and ignores a trailing partial triple.
			for (int j = 8; j < skillData.length - 2; j += 3) {

				if (skillData[j] == 0) {

					this.damage += battleUnit.calcSkillDamage(caster, target,
							skillData[j + 2], caster.spareLong);

				} else if (skillData[j] == 1) {
					if (skillData[1] != 21) {
						// A percentage of a caster stat, using integer division, e.g. a stat of
						// 250 at 30 gives 75.
						this.damage += caster.getBaseStat(skillData[j + 1])
								* skillData[j + 2] / 100;
					} else {
						// Type 21 turns percentage triples into attack, defense and speed bonuses
						// from base stats 2, 4 and 6, ignoring the triple's own stat index.
						this.attackBonus += caster.getBaseStat(2)
								* skillData[j + 2] / 100;
						this.defenseBonus += caster.getBaseStat(4)
								* skillData[j + 2] / 100;
						this.speedBonus += caster.getBaseStat(6)
								* skillData[j + 2] / 100;
					}

				} else if (skillData[j] == 2) {
					this.damage += skillData[j + 2];
				} else if (skillData[j] == 3) {

					if (skillData[1] != 21) {
						this.damage += target.getBaseStat(skillData[j + 1])
								* skillData[j + 2] / 100;
					} else {
						this.attackBonus += target.getBaseStat(2)
								* skillData[j + 2] / 100;
						this.defenseBonus += target.getBaseStat(4)
								* skillData[j + 2] / 100;
						this.speedBonus += target.getBaseStat(6)
								* skillData[j + 2] / 100;
					}

				}

			}

			// Flag 1 in element 0 flips every amount unless the enemy cast the skill.
			if (skillData[0] == 1 && !byEnemy) {
				this.damage = -this.damage;
				this.attackBonus = -this.attackBonus;
				this.defenseBonus = -this.defenseBonus;
				this.speedBonus = -this.speedBonus;
			}

		}

		if (skillData[1] < 17) {

			if (this.damage >= 0) {
				this.polarity = 0;
			} else {
				this.polarity = -1;
			}
		} else if (skillData[1] == 21) {

			// Type 21 counts as negative only when all four amounts are below zero.
			if (this.damage < 0 && this.attackBonus < 0
					&& this.defenseBonus < 0 && this.speedBonus < 0) {
				this.polarity = -1;
			} else {
				this.polarity = 0;
			}

		} else if (skillData[1] == 19) {
			this.polarity = 0;
		} else if (skillData[1] == 17 || skillData[1] == 18
				|| skillData[1] == 20) {

			this.polarity = -1;

		}

	}

}
