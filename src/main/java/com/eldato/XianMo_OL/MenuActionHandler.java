/*
 * Maps callback codes 0 to 8 onto steps of the given battle; any other code does nothing.
 */
package com.eldato.XianMo_OL;

class MenuActionHandler implements ActionCallback {

	final Battle bn;

	MenuActionHandler(Battle nt) {
		this.bn = nt;
	}

	@Override
	public void onCallback(int action, String strParam) {
		if (action == 0) {
			bn.applyPrepareEffects();
		} else if (action == 1) {
			bn.applyActionEffects();
		} else if (action == 2) {
			// Codes 2 and 3 show the range for the acting unit's enemy or reward first entry and
			// table, passing the code itself on to showRange.
			Battle.showRange(bn, bn.allUnits[bn.currentIndex].animations.firstEnemyEntry, bn.allUnits[bn.currentIndex].animations.enemyTable,
					action);
		} else if (action == 3) {
			Battle.showRange(bn, bn.allUnits[bn.currentIndex].animations.firstRewardEntry, bn.allUnits[bn.currentIndex].animations.rewardTable,
					action);
		} else if (action == 4) {
			bn.performNormalAttack();
		} else if (action == 5) {
			bn.applyCounterDamage();
		} else if (action == 6) {
			bn.advanceTurn();
		} else if (action == 7) {
			// Only code 7 uses the string argument.
			Battle.handleText(bn, strParam);
		} else if (action == 8) {
			bn.planAction();
		}

	}

}
