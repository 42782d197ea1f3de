/*
 * Runs when a battle timer fires: logs that the unit at currentIndex begins acting, records that
 * unit's slot index in the action log, then asks the battle to plan its action.
 */
package com.eldato.XianMo_OL;

import java.util.TimerTask;

class BattleLogTask extends TimerTask {

	final Battle bn;

	BattleLogTask(Battle nt) {
		this.bn = nt;
	}

	@Override
	public void run() {
		DebugLog.println("\r\n--------------" + (bn.allUnits[bn.currentIndex].sideText + " " + bn.allUnits[bn.currentIndex].hPosText + " " + bn.allUnits[bn.currentIndex].vPosText + " " + bn.allUnits[bn.currentIndex].name)
				+ " 开始行动", bn.logBuffer);
		DebugLog.print("'" + (int) bn.allUnits[bn.currentIndex].slotIndex, bn.actionLog);
		bn.planAction();
	}

}
