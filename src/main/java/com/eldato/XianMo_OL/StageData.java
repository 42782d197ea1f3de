/*
 * Looks up one stage row by id in Battle.skillData and parses its enemy and reward tables. The
 * first row of each table is split off, and a model is loaded from that row's third value.
 */
package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;

public class StageData {
	
	// property
	public int id;
	public String name;
	public int type;
	public int[][] enemyTable;
	public Animation2 firstEnemyModel;
	public int[] firstEnemyEntry;
	public int[][] rewardTable;
	public String script;
	public Animation2 firstRewardModel;
	public int[] firstRewardEntry;
	

	
	public StageData(int stageId) {
		
		// Takes the first row whose column 0 matches; the columns are id, name, type, enemy table,
		// reward table and script.
		for (int i = 0; i < Battle.skillData.length; i++) {
			
			if (GameUtil.parseInt(Battle.skillData[i][0]) != stageId) {
				continue;
			}
			
			this.id = GameUtil.parseInt(Battle.skillData[i][0]);			
			this.name = Battle.skillData[i][1];
			this.type = GameUtil.parseInt(Battle.skillData[i][2]);
			// "0" means a stage without enemies; enemyTable then stays null and the enemy fields
			// below are skipped.
			if (!Battle.skillData[i][3].equals("0")) {
				enemyTable = GameUtil.parseIntMatrix(Battle.skillData[i][3], "|", ",");
			}
			rewardTable = GameUtil.parseIntMatrix(Battle.skillData[i][4], "|", ",");
			script = Battle.skillData[i][5];
			break;
		}
		
		// the first row is split off from each table
		if (enemyTable != null) {
			this.firstEnemyEntry = enemyTable[0];
			this.enemyTable = GameUtil.removeRow(enemyTable, 0);
			this.firstEnemyModel = Battle.loadSkillIcon(this.firstEnemyEntry[2]);			
		}
		
		// The reward table has no "0" check, so this needs a matched row whose column 4 parses to
		// at least one row of three or more values.
		this.firstRewardEntry = rewardTable[0];
		this.rewardTable = GameUtil.removeRow(rewardTable, 0);
		this.firstRewardModel = Battle.loadSkillIcon(this.firstRewardEntry[2]);
		
	}

}
