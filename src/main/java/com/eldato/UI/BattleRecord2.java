/*
 * Plain holder of per-battle counters and flags, with no behaviour of its own.
 */
package com.eldato.UI;

class BattleRecord2{
	int round;
	int turn;
	boolean finished;
	boolean surrendered;
	int damage;
	int score;
}
