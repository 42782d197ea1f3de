/*
 * A report row parsed from a JSON array whose layout depends on occupy. When occupy is 0, the
 * fields are raidResult, landId, playerName, landType, loot and timestamp. Otherwise they are
 * sequence, landType, landId, playerName, loot and raidResult, and timestamp takes the occupy
 * value. A null or empty array leaves the defaults.
 */
package com.eldato.UI;

import org.json.JSONArray;

final class MineReport {
	public int raidResult;
	public String playerName;
	public int landType;
	public int landId;
	public int loot;
	public long timestamp;
	public int sequence;
	final MineBattleScreen owner;
	
	public MineReport(final MineBattleScreen mineBattleScreen, final JSONArray attackRecord, final long occupy) {
		this.owner = mineBattleScreen;
		
		if (occupy == 0) {
			if(attackRecord != null && attackRecord.length() > 0){
				raidResult = attackRecord.optInt(0);
				landId = attackRecord.optInt(1);
				playerName = attackRecord.optString(2);
				landType = attackRecord.optInt(3);
				loot = attackRecord.optInt(4);
				timestamp = attackRecord.optLong(5);
			}
		} else {
			if(attackRecord != null && attackRecord.length() > 0){
				sequence = attackRecord.optInt(0);
				landType = attackRecord.optInt(1);
				landId = attackRecord.optInt(2);
				playerName = attackRecord.optString(3);
				loot = attackRecord.optInt(4);
				raidResult = attackRecord.optInt(5);
				timestamp = occupy;
			}
		}
	}
}
