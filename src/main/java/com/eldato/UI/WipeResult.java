/*
 * Adds each reply's rewards into running totals. Every setResult call adds the four counters and
 * adds material counts row by row. It replaces the cost line only when a non-empty one arrives.
 * Totals grow until a new instance is made.
 */
package com.eldato.UI;

import android.content.Context;

/**
 * 扫荡结果：一次扫荡界面打开期间所有回复的累计收获（铜钱、阅历、元宝、经验、材料），
 * 以及单次扫荡时消耗物品的文字行。WipeView 每收到一次回复调用一次 setResult。
 */
class WipeResult {
	final WipeView owner;
	final Context context;
	int money;
	int insight;
	int ingot;
	int exp;
	/** [材料id, 获得数量]，行序与 WipeView 的材料图标一致 */
	int[][] materialGains;
	String[] itemLines;

	WipeResult(WipeView owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	/**
	 * materials 为本次回复的 [id, 数量] 行（单次扫荡时为 null），按行号累加；costItem 为空时不改变物品行。
	 */
	void setResult(int moneyGet, int insightGet, int ingotGet, int expGet, int[][] materials, String costItem) {
		money += moneyGet;
		insight += insightGet;
		ingot += ingotGet;
		exp += expGet;
		if (materials != null) {
			// A reply whose row count differs resets every material total to zero. For example, 3
			// rows and then 4 rows drops the first 3 sums.
			if (materialGains == null || materialGains.length != materials.length) {
				materialGains = new int[materials.length][2];
			}
			for (int i = 0; i < materials.length; i++) {
				materialGains[i][0] = materials[i][0];
				materialGains[i][1] += materials[i][1];
			}
		}
		if (costItem != null && costItem.length() > 0) {
			itemLines = new String[] {"消耗：" + costItem};
		}
	}
}
