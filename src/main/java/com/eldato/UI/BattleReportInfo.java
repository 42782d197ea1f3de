package com.eldato.UI;

/**
 * One fight of the melee kept for the log list: the battle's id, the mode, the opponent's name,
 * the streak after it, the kills, the reward and the streak it ended. MeleeBattle builds a
 * BattleRecordItem from it each time the log is shown.
 */
class BattleReportInfo {
	final MeleeBattle owner;
	final long logId;
	final int battleType;
	final String attacker;
	final int defender;
	final int result;
	final int time;
	final int reward;

	BattleReportInfo(MeleeBattle owner, long logId, int battleType, String attacker, int defender, int result, int time, int reward) {
		this.owner = owner;
		this.logId = logId;
		this.battleType = battleType;
		this.attacker = attacker;
		this.defender = defender;
		this.result = result;
		this.time = time;
		this.reward = reward;
	}
}
