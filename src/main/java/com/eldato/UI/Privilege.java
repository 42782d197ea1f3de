package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;

/**
 * The player's VIP privileges: for each VIP level a row of values, read from the privilege
 * section of /data/vip.txt (tab-separated: VIP level, then one column a privilege; 2 is the
 * friend limit, 3 is 1 where the 99-flower gift is allowed).
 */
class Privilege {
	private static String[][] table;

	private Privilege() {
	}

	/**
	 * The privilege of the given column at the player's VIP level; 0 when the table lacks it.
	 */
	static int get(int index) {
		if (table == null) {
			table = GameUtil.parseSection(GameUtil.readText("/data/vip.txt"), "privilege:", "end", null, "\t");
		}
		int level = GameData.getInstance().vipLevel;
		for (int i = 0; table != null && i < table.length; i++) {
			if (table[i] != null && table[i].length > index && GameUtil.parseInt(table[i][0]) == level) {
				return GameUtil.parseInt(table[i][index]);
			}
		}
		return 0;
	}
}
