package com.eldato.UI;

/**
 * One row of the melee's kill ranking, kept to rebuild the KillRankingItem list: the player, the
 * camp, the role flag, the name and the kill count.
 */
class RankInfo {
	final MeleeBattle owner;
	final int id;
	final int camp;
	final int roleFlag;
	final String name;
	final int killCount;

	RankInfo(MeleeBattle owner, int id, int camp, int roleFlag, String name, int killCount) {
		this.owner = owner;
		this.id = id;
		this.camp = camp;
		this.roleFlag = roleFlag;
		this.name = name;
		this.killCount = killCount;
	}
}
